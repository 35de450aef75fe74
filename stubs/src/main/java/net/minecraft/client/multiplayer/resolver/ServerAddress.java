/*
 * Stand-in for the game's ServerAddress: a host and port parsed from "host[:port]" (port 25565
 * when none is given).
 */
package net.minecraft.client.multiplayer.resolver;

public record ServerAddress(String host, int port) {
    public static ServerAddress parseString(String s) {
        int colon = s.lastIndexOf(':');
        if (colon > 0 && s.substring(colon + 1).matches("\\d+")) {
            return new ServerAddress(s.substring(0, colon), Integer.parseInt(s.substring(colon + 1)));
        }
        return new ServerAddress(s, 25565);
    }

    public String getHost() {
        return host;
    }

    @Override
    public String toString() {
        return host + ":" + port;
    }
}
