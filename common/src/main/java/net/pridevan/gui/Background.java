/*
 * Loads one optional wallpaper image from the file named by the nitro.background system property
 * and draws it so it always fills the window. available() triggers a single lazy load that
 * registers the image under ID as a texture with linear, edge-clamped sampling and records its
 * size in texW and texH. draw() then asks drawAt() for a cover-scaled image whose zoom and offset
 * drift slowly with wall-clock time. A width of zero is the only signal that no image exists, and
 * callers then draw their own background.
 */
package net.pridevan.gui;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.textures.AddressMode;
import com.mojang.renderpearl.api.textures.FilterMode;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;
import net.pridevan.PrideVan;

/** The menu background image. It covers the whole window and is animated with a very slow zoom
 * "breathe" and a slight drift, like a live wallpaper, computed per frame from the source image.
 *
 * Loaded only if a path is supplied via the {@code nitro.background} system property.
 * {@link #available()} returns false otherwise, so callers fall back to their own background. */
public final class Background {

    private static final Identifier ID = Identifier.fromNamespaceAndPath("pridevan", "dynamic/background");

    /**
     * Set before any loading is tried, so a missing file or a failed read is attempted only once
     * rather than on every frame.
     */
    private static boolean loaded;
    /**
     * Zero means no image; this is what available() tests.
     */
    private static int texW;
    private static int texH;

    private Background() {
    }

    /** A {@link DynamicTexture} sampled with LINEAR filtering and clamped edges, so the wallpaper
     * stays smooth when scaled to cover the window. */
    private static final class LinearTexture extends DynamicTexture {
        LinearTexture(final NativeImage img) {
            super(() -> "nitro_background", img);
            // Assigned after the parent constructor so this texture samples with linear filtering
            // and clamped edges rather than whatever sampler the parent set up.
            sampler = RenderSystem.getSamplerCache()
                                  .getSampler(AddressMode.CLAMP_TO_EDGE, AddressMode.CLAMP_TO_EDGE, FilterMode.LINEAR, FilterMode.LINEAR,
                                          false);
        }
    }

    public static boolean available() {
        if (!loaded) {
            load();
        }
        return texW > 0;
    }

    private static void load() {
        loaded = true;
        final String p = System.getProperty("nitro.background");
        if (p == null || p.isBlank() || !Files.exists(Path.of(p))) {
            return;
        }
        try (final InputStream in = Files.newInputStream(Path.of(p))) {
            final NativeImage img = NativeImage.read(in);
            texW = img.getWidth();
            texH = img.getHeight();
            Minecraft.getInstance()
                     .getTextureManager()
                     .register(ID, new LinearTexture(img));
        } catch (final Exception e) {
            PrideVan.LOG.warn("Could not load menu background", e);
            // Resets both sizes, because the read may have succeeded and set them before
            // registration failed; otherwise available() would report true with no texture
            // registered.
            texW = texH = 0;
        }
    }

    /** Draws the animated wallpaper and returns true, or false if there is no image (caller then
     * draws its own fallback). */
    public static boolean draw(final GuiGraphicsExtractor g, final int width, final int height) {
        if (!available()) {
            return false;
        }
        // Time is passed in seconds from nanoTime, so the animation depends on elapsed real time
        // and not on frame rate.
        drawAt(g, width, height, System.nanoTime() / 1_000_000_000.0, 1.06f);
        return true;
    }

    /** Render the wallpaper covering the window: scale to cover with the given base {@code zoom}
     * (>1 so the animation range fits inside), plus a slow zoom "breathe" and a gentle pan.
     * Centered, so the off-center pan still fully covers the screen. */
    private static void drawAt(
            final GuiGraphicsExtractor g, final int width, final int height,
            final double t, final float baseZoom
    ) {
        // With base zoom 1.06, the zoom swings between 1.03 and 1.09, with a period of about 88
        // seconds.
        final float zoom = baseZoom + 0.03f * (float) Math.sin(t / 14.0);
        // The larger of the two axis ratios is the cover scale, so the scaled image is at least as
        // big as the window on both axes before the extra zoom is applied.
        final float scale = Math.max((float) width / texW, (float) height / texH) * zoom;
        final float dw = texW * scale;
        final float dh = texH * scale;
        // The pan is at most 35% of the overflow, which is less than the half of the overflow that
        // centering shifts off each side. For a 1920x1080 image at zoom 1.06, the overflow is
        // about 115 px, centering puts the left edge at about -58 and the pan moves it by at most
        // ±40, so no gap ever shows.
        final float panX = (float) (Math.sin(t / 19.0) * (dw - width) * 0.35);
        final float panY = (float) (Math.cos(t / 23.0) * (dh - height) * 0.35);
        g.pose()
         .pushMatrix();
        g.pose()
         .translate((width - dw) / 2f + panX, (height - dh) / 2f + panY);
        g.pose()
         .scale(scale, scale);
        // Draws the whole image at its own pixel size in local space; the scale pushed onto the
        // pose stack is what resizes it.
        g.blit(RenderPipelines.GUI_TEXTURED, ID, 0, 0, 0, 0, texW, texH, texW, texH, texW, texH);
        g.pose()
         .popMatrix();
    }

}
