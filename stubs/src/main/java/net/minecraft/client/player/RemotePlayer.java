/*
 * Stand-in for the game's RemotePlayer: another player in the level.
 */
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.minecraft.client.multiplayer.ClientLevel;

public class RemotePlayer extends AbstractClientPlayer {
    public RemotePlayer(ClientLevel level, UUID id, String name) {
        super(new GameProfile(id, name));
    }
}
