/*
 * Stand-in for the game's ScreenEffectRenderer: the burning overlay, two tilted quads of the fire
 * sprite in front of the eyes. It records "fire" with the pose's height on entry, so the Low Fire
 * mixin's lowering shows.
 */
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.Locale;

import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

import standin.Frame;

public class ScreenEffectRenderer {
    public static void renderFire(PoseStack pose, MultiBufferSource buffers, TextureAtlasSprite sprite) {
        Frame.record("fire", String.format(Locale.ROOT, "%.2f", pose.last().pose().m31()));
        VertexConsumer out = buffers.getBuffer(RenderTypes.fireScreenEffect(sprite.atlasLocation()));
        // One copy on each side, pushed outwards and turned 10 degrees inwards.
        for (int side = -1; side <= 1; side += 2) {
            pose.pushPose();
            pose.translate(-side * 0.24f, -0.3f, 0f);
            pose.mulPose(Axis.YP.rotationDegrees(side * 10f));
            PoseStack.Pose at = pose.last();
            out.addVertex(at, -0.5f, -0.5f, -0.5f).setUv(1f, 1f).setColor(0xE6FFFFFF);
            out.addVertex(at, 0.5f, -0.5f, -0.5f).setUv(0f, 1f).setColor(0xE6FFFFFF);
            out.addVertex(at, 0.5f, 0.5f, -0.5f).setUv(0f, 0f).setColor(0xE6FFFFFF);
            out.addVertex(at, -0.5f, 0.5f, -0.5f).setUv(1f, 0f).setColor(0xE6FFFFFF);
            pose.popPose();
        }
    }
}
