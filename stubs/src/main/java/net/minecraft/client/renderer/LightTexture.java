/*
 * Stand-in for the game's LightTexture (the lightmap). Each frame it works out one brightness
 * from daylight (moonlight keeps a fifth) and the gamma option, then uploads it, which records
 * "lightmap" with the value. Fullbright's mixin raises it at the head of upload.
 */
package net.minecraft.client.renderer;

import java.util.Locale;

import net.minecraft.client.Minecraft;

import standin.Frame;

public class LightTexture {
    public static final int FULL_BRIGHT = 15728880;

    private final Minecraft minecraft;
    private float brightness;

    public LightTexture(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void updateLightTexture(float partialTick) {
        float day = minecraft.level == null ? 1f
                : SkyRenderer.daylight(SkyRenderer.timeOfDay(minecraft.level.getOverworldClockTime()));
        float lit = 0.2f + 0.8f * day;
        float gamma = minecraft.options.gamma().get().floatValue();
        // Gamma lifts what is dark towards full light; at gamma 1 half the way.
        brightness = lit + (1f - lit) * gamma * 0.5f;
        upload();
    }

    private void upload() {
        Frame.record("lightmap", String.format(Locale.ROOT, "%.2f", brightness));
    }
}
