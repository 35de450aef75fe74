/*
 * Stand-in for the game's AbstractClientPlayer: a player as the client sees it, with the skin the
 * skin manager gives for its profile.
 */
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.player.PlayerSkin;

public class AbstractClientPlayer extends Player {
    public AbstractClientPlayer(GameProfile profile) {
        super(profile);
    }

    public PlayerSkin getSkin() {
        return Minecraft.getInstance().getSkinManager().createLookup(getGameProfile(), true).get();
    }
}
