/*
 * Stand-in for the game's PlayerFaceExtractor: draws a player's face (and hat layer) from the
 * 64 x 64 skin texture as two blits.
 */
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.PlayerSkin;

public final class PlayerFaceExtractor {
    private PlayerFaceExtractor() {
    }

    public static void extractRenderState(GuiGraphicsExtractor g, PlayerSkin skin, int x, int y, int size) {
        extractRenderState(g, skin.body().texturePath(), x, y, size, true, false, 0xFFFFFFFF);
    }

    public static void extractRenderState(GuiGraphicsExtractor g, Identifier skin, int x, int y, int size,
                                          boolean hat, boolean upsideDown, int color) {
        // The face is at 8,8 on the skin and the hat layer at 40,8 (no pixels, so upsideDown changes nothing).
        g.blit(RenderPipelines.GUI_TEXTURED, skin, x, y, 8f, 8f, size, size, 8, 8, 64, 64, color);
        if (hat) g.blit(RenderPipelines.GUI_TEXTURED, skin, x, y, 40f, 8f, size, size, 8, 8, 64, 64, color);
    }
}
