/*
 * Stand-in for the game's ServerData: a server entry (address, last ping).
 */
package net.minecraft.client.multiplayer;

public class ServerData {
    public String ip;
    public long ping;

    public ServerData(String name, String ip, Type type) {
        this.ip = ip;
    }

    public enum Type {
        OTHER
    }
}
