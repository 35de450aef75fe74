/*
 * Stand-in for the game's ServerData: a server entry (name, address, last ping).
 */
package net.minecraft.client.multiplayer;

public class ServerData {
    public String name;
    public String ip;
    public long ping;
    private final Type type;

    public ServerData(String name, String ip, Type type) {
        this.name = name;
        this.ip = ip;
        this.type = type;
    }

    public Type type() {
        return type;
    }

    public enum Type {
        OTHER
    }
}
