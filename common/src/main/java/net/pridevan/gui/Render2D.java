/*
 * Colour maths and the shapes every screen draws with: rounded rectangles, their borders and soft
 * shadows, frosted panels, dashed and plain outlines and centred text. Every shape is made of the
 * game's own fill and text calls, one fill per pixel row where a corner curves.
 */
package net.pridevan.gui;

import java.awt.Color;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;

public final class Render2D {
    private Render2D() {}

    /** Scales the alpha byte of argb by k (0..1). */
    public static int alpha(int argb, float k) {
        return (int) ((argb >>> 24) * k) << 24 | argb & 0xFFFFFF;
    }

    /** Blends each of the four channels from a to b. */
    public static int lerpColor(int a, int b, float t) {
        int out = 0;
        for (int s = 0; s < 32; s += 8) {
            int ca = a >>> s & 255, cb = b >>> s & 255;
            out |= (int) (ca + (cb - ca) * t) << s;
        }
        return out;
    }

    /** Moves cur a share (rate) of the way to target; snaps once the gap is invisible. */
    public static float ease(float cur, float target, float rate) {
        float v = cur + (target - cur) * rate;
        return Math.abs(target - v) < 0.001f ? target : v;
    }

    /** Opaque colour whose hue runs round the wheel every 4 s; offset shifts it by that many ms. */
    public static int chroma(int offset) {
        return Color.HSBtoRGB(((System.currentTimeMillis() + offset) % 4000L) / 4000f, 0.7f, 1f);
    }

    public static boolean inside(double px, double py, int x, int y, int w, int h) {
        return px >= x && px < x + w && py >= y && py < y + h;
    }

    /** Inset from the side of pixel row i (0 = the outer row) of a corner of radius r. */
    private static int inset(int r, int i) {
        double d = r - i - 0.5;
        return (int) Math.round(r - Math.sqrt(r * r - d * d));
    }

    private static int radius(int r, int w, int h) {
        return Math.max(0, Math.min(r, Math.min(w, h) / 2));
    }

    /** Filled rectangle with corners of radius r (at most half the shorter side). */
    public static void round(GuiGraphicsExtractor g, int x, int y, int w, int h, int r, int argb) {
        r = radius(r, w, h);
        g.fill(x, y + r, x + w, y + h - r, argb);
        for (int i = 0; i < r; i++) {
            int o = inset(r, i);
            g.fill(x + o, y + i, x + w - o, y + i + 1, argb);
            g.fill(x + o, y + h - 1 - i, x + w - o, y + h - i, argb);
        }
    }

    /** 1 px outline of the rounded rectangle that round() fills. */
    public static void border(GuiGraphicsExtractor g, int x, int y, int w, int h, int r, int argb) {
        r = radius(r, w, h);
        g.fill(x + r, y, x + w - r, y + 1, argb);
        g.fill(x + r, y + h - 1, x + w - r, y + h, argb);
        g.fill(x, y + r, x + 1, y + h - r, argb);
        g.fill(x + w - 1, y + r, x + w, y + h - r, argb);
        for (int i = 0; i < r; i++) {
            // A corner row runs from its own inset to the previous row's, so the steps join up.
            int o = inset(r, i), e = Math.max(o + 1, i == 0 ? r : inset(r, i - 1));
            g.fill(x + o, y + i, x + e, y + i + 1, argb);
            g.fill(x + w - e, y + i, x + w - o, y + i + 1, argb);
            g.fill(x + o, y + h - 1 - i, x + e, y + h - i, argb);
            g.fill(x + w - e, y + h - 1 - i, x + w - o, y + h - i, argb);
        }
    }

    /** Soft black shadow: up to four rounded rects growing blur px outward, their alphas adding up. */
    public static void shadow(GuiGraphicsExtractor g, int x, int y, int w, int h, int r, int blur, int alpha) {
        int steps = Math.max(1, Math.min(blur, 4));
        for (int i = steps; i >= 1; i--) {
            int d = blur * i / steps;
            round(g, x - d, y - d, w + 2 * d, h + 2 * d, r + d, alpha / (steps + 1) << 24);
        }
    }

    /** Frosted panel: the tint lifted toward white by hover, with a faint light rim, faded by alpha. */
    public static void glass(GuiGraphicsExtractor g, int x, int y, int w, int h, int r, int tint, float hover, float alpha) {
        round(g, x, y, w, h, r, alpha(lerpColor(tint, tint | 0xFFFFFF, hover * 0.12f), alpha));
        border(g, x, y, w, h, r, alpha(0x1FFFFFFF, alpha));
    }

    /** Rectangle outline of 3 px dashes with 3 px gaps. */
    public static void dashed(GuiGraphicsExtractor g, int x, int y, int w, int h, int argb) {
        for (int i = 0; i < w; i += 6) {
            g.fill(x + i, y, x + Math.min(i + 3, w), y + 1, argb);
            g.fill(x + i, y + h - 1, x + Math.min(i + 3, w), y + h, argb);
        }
        for (int i = 0; i < h; i += 6) {
            g.fill(x, y + i, x + 1, y + Math.min(i + 3, h), argb);
            g.fill(x + w - 1, y + i, x + w, y + Math.min(i + 3, h), argb);
        }
    }

    /** 1 px rectangle outline. */
    public static void outline(GuiGraphicsExtractor g, int x, int y, int w, int h, int argb) {
        g.fill(x, y, x + w, y + 1, argb);
        g.fill(x, y + h - 1, x + w, y + h, argb);
        g.fill(x, y + 1, x + 1, y + h - 1, argb);
        g.fill(x + w - 1, y + 1, x + w, y + h - 1, argb);
    }

    /** Draws s centred on cx. */
    public static void centered(GuiGraphicsExtractor g, Font font, String s, int cx, int y, int argb, boolean shadow) {
        g.text(font, s, cx - font.width(s) / 2, y, argb, shadow);
    }
}
