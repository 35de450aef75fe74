/*
 * Stand-in for the game's AbstractClientPlayer: a player as the client sees it, with the skin the
 * skin manager gives for its profile.
 */
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.player.PlayerSkin;

public class AbstractClientPlayer extends Player {
    protected final ClientLevel level;

    public AbstractClientPlayer(ClientLevel level, GameProfile profile) {
        super(profile);
        this.level = level;
    }

    public PlayerSkin getSkin() {
        return Minecraft.getInstance().getSkinManager().createLookup(getGameProfile(), true).get();
    }
}
