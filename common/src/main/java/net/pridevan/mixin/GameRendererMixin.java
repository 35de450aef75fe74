/*
 * Joins two modules to the game renderer: the field of view is divided by Zoom's eased divisor
 * once per frame, and the hurt camera shake is skipped while No Hurt Cam is enabled.
 */
package net.pridevan.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.GameRenderer;
import net.pridevan.module.ModuleManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(GameRenderer.class)
public class GameRendererMixin {
    // divisor() eases one step per call, so it is called exactly once for each getFov.
    @Inject(method = "getFov", at = @At("RETURN"), cancellable = true)
    private void nitro$zoom(Camera camera, float partialTick, boolean useFovSetting, CallbackInfoReturnable<Float> cir) {
        if (ModuleManager.ZOOM != null) cir.setReturnValue(cir.getReturnValueF() / ModuleManager.ZOOM.divisor());
    }

    @Inject(method = "bobHurt", at = @At("HEAD"), cancellable = true)
    private void nitro$noHurtCam(PoseStack pose, float partialTick, CallbackInfo ci) {
        if (ModuleManager.NO_HURT_CAM != null && ModuleManager.NO_HURT_CAM.isEnabled()) ci.cancel();
    }
}
