/*
 * Moves the burning overlay down by the Low Fire offset. It does this by wrapping renderFire in a
 * push and a pop of the pose stack, so the translation never leaks into later rendering.
 */
package net.pridevan.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.ScreenEffectRenderer;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.pridevan.module.ModuleManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ScreenEffectRenderer.class)
public class ScreenEffectRendererMixin {
    @Inject(method = "renderFire", at = @At("HEAD"))
    private static void nitro$lowFirePush(PoseStack pose, MultiBufferSource buffers,
                                          TextureAtlasSprite sprite, CallbackInfo ci) {
        // The push is unconditional so the pop at RETURN always has a matching entry, whether or
        // not the module is enabled.
        pose.pushPose();
        if (ModuleManager.LOW_FIRE != null && ModuleManager.LOW_FIRE.isEnabled()) {
            // Negative Y lowers the overlay; the default slider value of 0.30 shifts it down by
            // 0.30 units.
            pose.translate(0.0, -ModuleManager.LOW_FIRE.height.get(), 0.0);
        }
    }
    @Inject(method = "renderFire", at = @At("RETURN"))
    private static void nitro$lowFirePop(PoseStack pose, MultiBufferSource buffers,
                                         TextureAtlasSprite sprite, CallbackInfo ci) {
        // Undoes the push from the HEAD hook, including any translation applied there.
        pose.popPose();
    }
}
