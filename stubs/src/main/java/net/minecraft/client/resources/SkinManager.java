/*
 * Stand-in for the game's SkinManager: the stand-in has no skin server, so every profile gets the
 * default wide Steve skin with no cape and no elytra.
 */
package net.minecraft.client.resources;

import com.mojang.authlib.GameProfile;

import java.util.function.Supplier;

import net.minecraft.core.ClientAsset;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.PlayerModelType;
import net.minecraft.world.entity.player.PlayerSkin;

public class SkinManager {
    private static final PlayerSkin DEFAULT = new PlayerSkin(
            new ClientAsset.Texture(Identifier.withDefaultNamespace("textures/entity/player/wide/steve.png")),
            null, null, PlayerModelType.WIDE, true);

    public Supplier<PlayerSkin> createLookup(GameProfile profile, boolean requireSecure) {
        return () -> DEFAULT;
    }
}
