/*
 * Stand-in for the game's PlayerSkin: the body texture, the cape and elytra textures (null when
 * none), the arm model and whether the skin came signed.
 */
package net.minecraft.world.entity.player;

import net.minecraft.core.ClientAsset;

public record PlayerSkin(ClientAsset.Texture body, ClientAsset.Texture cape, ClientAsset.Texture elytra,
                         PlayerModelType model, boolean secure) {
}
