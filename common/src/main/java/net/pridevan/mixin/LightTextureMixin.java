/*
 * Fullbright: while the module is enabled the lightmap is uploaded at full brightness, whatever
 * the daylight and gamma gave.
 */
package net.pridevan.mixin;

import net.minecraft.client.renderer.LightTexture;
import net.pridevan.module.ModuleManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LightTexture.class)
public class LightTextureMixin {
    @Shadow private float brightness;

    @Inject(method = "upload", at = @At("HEAD"))
    private void nitro$fullbright(CallbackInfo ci) {
        if (ModuleManager.FULLBRIGHT != null && ModuleManager.FULLBRIGHT.isEnabled()) brightness = 1f;
    }
}
