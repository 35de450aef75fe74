/*
 * Stand-in for the game's SkyRenderer (the overworld sky). renderSky opens one renderpearl render
 * pass a frame and calls the four parts in order: sky disc, sunrise/sunset glow, sun, moon and
 * stars, dark disc. Each part records its "sky.*" kind and draws with its pipeline ("draw").
 * The mod's SkyRendererMixin hooks the heads of the four parts.
 */
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.renderpearl.api.commands.RenderPass;

import java.util.Locale;

import net.minecraft.world.level.MoonPhase;

import org.joml.Vector3f;
import org.joml.Vector3fc;
import org.joml.Vector4f;
import org.joml.Vector4fc;

import standin.Frame;

public class SkyRenderer {
    /** Draws the sky for this clock time (ticks; 6000 is noon) with the camera's pose. */
    public void renderSky(long dayTime, PoseStack pose) {
        float time = timeOfDay(dayTime);
        float day = daylight(time);
        float sunAngle = time * 360f;
        RenderPass pass = new RenderPass("Sky");
        renderSkyDisc(pass, new Vector3f(0.47f * day, 0.65f * day, day));
        // The dawn and dusk glow is strongest with the sun on the horizon.
        float glow = Math.max(0f, 1f - Math.abs((float) Math.cos(time * Math.PI * 2)) / 0.4f);
        renderSunriseAndSunset(pass, pose, sunAngle, new Vector4f(1f, 0.5f, 0.2f, glow));
        MoonPhase phase = MoonPhase.values()[(int) (Math.floorMod(dayTime, 24000L * 8) / 24000L)];
        renderSunMoonAndStars(pass, pose, sunAngle, sunAngle, sunAngle, phase, 1f, (1f - day) * 0.5f);
        renderDarkDisc(pass);
    }

    public void renderSkyDisc(RenderPass pass, Vector3fc skyColor) {
        Frame.record("sky.disc", String.format(Locale.ROOT, "%.2f %.2f %.2f", skyColor.x(), skyColor.y(), skyColor.z()));
        draw(pass, RenderPipelines.SKY);
    }

    public void renderSunriseAndSunset(RenderPass pass, PoseStack pose, float sunAngle, Vector4fc color) {
        Frame.record("sky.sunrise", String.format(Locale.ROOT, "alpha %.2f", color.w()));
        draw(pass, RenderPipelines.SUNRISE_SUNSET);
    }

    public void renderSunMoonAndStars(RenderPass pass, PoseStack pose, float sunAngle, float moonAngle, float starAngle,
                                      MoonPhase moonPhase, float rainBrightness, float starBrightness) {
        Frame.record("sky.sunMoonStars", moonPhase.name());
        draw(pass, RenderPipelines.CELESTIAL);
        draw(pass, RenderPipelines.CELESTIAL);
        draw(pass, RenderPipelines.STARS);
    }

    public void renderDarkDisc(RenderPass pass) {
        Frame.record("sky.darkDisc", "");
        draw(pass, RenderPipelines.SKY);
    }

    private static void draw(RenderPass pass, RenderPipeline pipeline) {
        pass.setPipeline(RenderSystem.getCompiledPipeline(pipeline));
        RenderSystem.bindDefaultUniforms(pass);
        pass.drawIndexed(6, 1, 0, 0, 0);
    }

    /** Fraction of the day since noon: 0 at noon, 0.25 at sunset, 0.5 at midnight. */
    static float timeOfDay(long dayTime) {
        float t = Math.floorMod(dayTime, 24000L) / 24000f - 0.25f;
        return t < 0f ? t + 1f : t;
    }

    /** Sun light on the ground, 0 at night to 1 by day. */
    static float daylight(float timeOfDay) {
        return Math.max(0f, Math.min(1f, (float) Math.cos(timeOfDay * Math.PI * 2) * 2f + 0.5f));
    }
}
