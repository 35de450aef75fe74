/*
 * Each frame the sky-disc hook decides whether the skybox replaces the vanilla sky and stores that
 * in one static flag. The sunrise, sun/moon/star and dark-disc hooks only read that flag. The flag
 * is therefore meaningful only if renderSkyDisc runs before them in a frame, and it keeps its last
 * value until the next sky-disc call.
 */
package net.pridevan.mixin;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.renderpearl.api.commands.RenderPass;

import net.minecraft.client.renderer.SkyRenderer;
import net.minecraft.world.level.MoonPhase;
import net.pridevan.module.ModuleManager;
import net.pridevan.sky.SkyBox;

import org.joml.Vector3fc;
import org.joml.Vector4fc;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Replaces the sky disc, sunrise band and dark disc with the skybox whenever
 * it has been drawn; sun, moon and stars are skipped too unless the module
 * keeps them.
 */
@Mixin(SkyRenderer.class)
public class SkyRendererMixin {

    /**
     * Written only in nitro$sky and shared by every instance. It is true only when the module
     * exists, is active here, and SkyBox.render returned true.
     */
    private static boolean nitro$drawn;

    @Inject(method = "renderSkyDisc", at = @At("HEAD"), cancellable = true)
    private void nitro$sky(RenderPass pass, Vector3fc skyColor, CallbackInfo ci) {
        // Each channel is clamped to 0..1, scaled by 255, truncated and packed as 0xRRGGBB with a
        // zero top byte. For example, (1.0, 0.5, 0.0) gives 255, 127, 0, which is 0xFF7F00.
        int rgb = (int) (Math.max(0.0F, Math.min(1.0F, skyColor.x())) * 255.0F) << 16
                | (int) (Math.max(0.0F, Math.min(1.0F, skyColor.y())) * 255.0F) << 8
                | (int) (Math.max(0.0F, Math.min(1.0F, skyColor.z())) * 255.0F);
        // Short-circuiting means render is never called when the module is missing or inactive.
        nitro$drawn = ModuleManager.SKY != null && ModuleManager.SKY.activeHere()
                && SkyBox.render(ModuleManager.SKY, rgb, pass);
        if (nitro$drawn) ci.cancel();
    }

    @Inject(method = "renderSunriseAndSunset", at = @At("HEAD"), cancellable = true)
    private void nitro$sunrise(RenderPass pass, PoseStack pose, float angle, Vector4fc color, CallbackInfo ci) {
        if (nitro$drawn) ci.cancel();
    }

    /**
     * SKY is dereferenced unchecked here; this is reached only when the flag is true, which
     * required SKY to be non-null.
     */
    @Inject(method = "renderSunMoonAndStars", at = @At("HEAD"), cancellable = true)
    private void nitro$sunMoon(RenderPass pass, PoseStack pose, float sunAngle, float moonAngle, float starAngle,
                               MoonPhase phase, float brightness, float stage, CallbackInfo ci) {
        // Vanilla sun, moon and stars are kept only when the module's sunMoon setting is on.
        if (nitro$drawn && !ModuleManager.SKY.sunMoon.get()) ci.cancel();
    }

    @Inject(method = "renderDarkDisc", at = @At("HEAD"), cancellable = true)
    private void nitro$darkDisc(RenderPass pass, CallbackInfo ci) {
        if (nitro$drawn) ci.cancel();
    }
}
