/*
 * Draws the Sky module's theme on SkyMesh's sphere in place of the game's sky. Each built-in theme
 * is a vertical gradient between two colours, made once into a texture registered with the game's
 * texture manager; the Custom theme is the imported image, read again whenever the file's modified
 * time changes. The game's sky colour sets the brightness, so night darkens the box.
 */
package net.pridevan.sky;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.renderpearl.api.commands.RenderPass;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;
import net.pridevan.PrideVan;
import net.pridevan.gui.Render2D;

public final class SkyBox {
    private SkyBox() {}

    /** Colour at the top pole and at the horizon of themes 0 to 5 (6 is Custom). */
    private static final int[][] THEMES = {
            {0xFF2B3A67, 0xFFFF8C42},   // Sunset
            {0xFF02040C, 0xFF1A2347},   // Night
            {0xFF6E7680, 0xFFB5BAC0},   // Overcast
            {0xFF041226, 0xFF21C48A},   // Aurora
            {0xFF2F7BE8, 0xFFBFE3FF},   // Clear
            {0xFF1A0204, 0xFF8A1010}};  // Blood Moon
    private static final AbstractTexture[] loaded = new AbstractTexture[THEMES.length];
    private static AbstractTexture custom;
    private static long customTime = -1;

    /** Draws the theme into the sky pass and answers true, or false when there is nothing to draw. */
    public static boolean render(SkyModule sky, int rgb, RenderPass pass) {
        int t = sky.theme.get();
        AbstractTexture tex = t < THEMES.length ? theme(t) : custom();
        if (tex == null) return false;
        // Brightness (the largest channel) of the game's sky colour, 0..1.
        float k = Math.max(rgb >> 16 & 255, Math.max(rgb >> 8 & 255, rgb & 255)) / 255f;
        // One turn every 12 minutes of wall time.
        float spin = System.currentTimeMillis() % 720_000L / 2000f;
        SkyMesh.draw(tex, k, spin, pass);
        return true;
    }

    private static AbstractTexture theme(int t) {
        if (loaded[t] == null) {
            // The sphere's v runs from the top pole (row 0) to the bottom pole; row 32 is the horizon.
            NativeImage img = new NativeImage(1, 64, false);
            for (int y = 0; y < 64; y++) {
                img.setPixel(0, y, Render2D.lerpColor(THEMES[t][0], THEMES[t][1], Math.min(1f, y / 32f)));
            }
            loaded[t] = register("theme" + t, img);
        }
        return loaded[t];
    }

    /** The imported image, or null when there is none (or it cannot be read). */
    private static AbstractTexture custom() {
        Path f = CustomSky.customFile();
        long time;
        try {
            time = Files.getLastModifiedTime(f).toMillis();
        } catch (IOException e) {
            return null;   // nothing imported
        }
        if (time != customTime) {
            customTime = time;
            custom = null;
            try (InputStream in = Files.newInputStream(f)) {
                custom = register("custom", NativeImage.read(in));
            } catch (Exception e) {
                PrideVan.LOG.warn("Custom sky: {}", e.toString());
            }
        }
        return custom;
    }

    /** Uploads img as pridevan:sky/<name>; registering again under a name replaces the old texture. */
    private static AbstractTexture register(String name, NativeImage img) {
        DynamicTexture tex = new DynamicTexture(() -> "Nitro sky " + name, img);
        Minecraft.getInstance().getTextureManager().register(Identifier.fromNamespaceAndPath("pridevan", "sky/" + name), tex);
        return tex;
    }
}
