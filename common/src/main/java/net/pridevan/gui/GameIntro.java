/*
 * The intro NitroTitleScreen draws over itself while its first 2.3 seconds run: a dark backdrop
 * on which the logo and the NITRO word-mark fade in and rise into place, the whole overlay fading
 * out over the last half second so the menu shows through.
 */
package net.pridevan.gui;

import net.minecraft.client.gui.GuiGraphicsExtractor;

public final class GameIntro {
    private GameIntro() {}

    public static void draw(GuiGraphicsExtractor g, int width, int height, float seconds) {
        // Opaque until 1.8 s, gone at 2.3 s.
        float fade = Math.max(0f, Math.min(1f, (2.3f - seconds) / 0.5f));
        g.fill(0, 0, width, height, Render2D.alpha(0xFF05070C, fade));
        // The mark fades in from 0.2 s to 0.7 s while rising 8 px.
        float in = Math.max(0f, Math.min(1f, (seconds - 0.2f) / 0.5f));
        float a = in * fade;
        if (a <= 0f) return;
        float scale = 3f;
        int s = 30, tw = (int) (UI.wh("NITRO") * scale);
        int x = (width - s - 10 - tw) / 2, y = (height - s) / 2 + (int) ((1f - in) * 8);
        UI.icon(g, "logo", x, y, s, Render2D.alpha(0xFF3B82F6, a));
        UI.head(g, "NITRO", x + s + 10, y + (s - (int) (9 * scale)) / 2 + 1, scale, Render2D.alpha(0xFFFFFFFF, a));
    }
}
