/*
 * Stand-in for the game's User: the signed-in account. The name comes from system property
 * standin.user (default "Player"); the id is the offline-mode id the game derives from it.
 */
package net.minecraft.client;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class User {
    private final String name;
    private final UUID id;

    public User(String name) {
        this.name = name;
        this.id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public String getName() {
        return name;
    }

    public UUID getProfileId() {
        return id;
    }
}
