/*
 * A module that draws on the in-game HUD. Its place is saved as fractions of the GUI size (x, y
 * of its top-left corner), so a layout survives a change of window size; screenX/screenY turn it
 * into pixels, clamped so the whole box stays on screen, and setScreenPos is the inverse. render
 * draws in local coordinates (PrideVan.drawModule has already translated and scaled the pose),
 * usually through line(), which also records the drawn size that scaledW/scaledH and the HUD
 * editor's hit boxes use.
 */
package net.pridevan.module;

import net.minecraft.client.gui.GuiGraphicsExtractor;

public abstract class HudModule extends Module {

    /** Draw scale; read as a Float and stepped by the HUD editor with doubles. */
    public static class Scale extends Setting<Float> {
        Scale() { super("scale", "Scale", 1f); }

        /** Kept within 0.5..3 and rounded to two decimals, so 20 steps of 0.05 give exactly 2. */
        public void set(double v) {
            super.set(Math.round(Math.max(0.5, Math.min(3.0, v)) * 100) / 100f);
        }
    }

    public final Scale scale = new Scale();
    /** Saved top-left corner as fractions of the GUI width and height. */
    public double x, y;
    /** Where defaultLayout puts the module, as fractions of the GUI size. */
    final double defaultX, defaultY;
    /** Size of the last drawing, before scaling. */
    private int w = 40, h = 12;

    public HudModule(String id, String name, String description, String tag, boolean enabledByDefault,
                     double x, double y) {
        super(id, name, description, Category.HUD, tag, enabledByDefault);
        this.x = defaultX = x;
        this.y = defaultY = y;
    }

    /** Draws the module at the local origin; preview is true inside the HUD editor. */
    public abstract void render(GuiGraphicsExtractor g, boolean preview);

    /** True when the module has nothing to show right now (it is then skipped on the HUD). */
    public boolean hidden() { return false; }

    /** Draws a text box at the origin, one row per line of text, and records its size. */
    protected void line(GuiGraphicsExtractor g, String text) {
        String[] rows = text.split("\n");
        int tw = 0;
        for (String r : rows) tw = Math.max(tw, mc.font.width(r));
        w = tw + 6;
        h = rows.length * 10 + 3;
        g.fill(0, 0, w, h, 0x66000000);
        for (int i = 0; i < rows.length; i++) g.text(mc.font, rows[i], 3, 2 + i * 10, 0xFFFFFFFF, true);
    }

    public int scaledW() { return Math.round(w * scale.get()); }

    public int scaledH() { return Math.round(h * scale.get()); }

    public int screenX(int guiW) {
        return Math.max(0, Math.min(guiW - scaledW(), (int) Math.round(x * guiW)));
    }

    public int screenY(int guiH) {
        return Math.max(0, Math.min(guiH - scaledH(), (int) Math.round(y * guiH)));
    }

    public void setScreenPos(int px, int py, int guiW, int guiH) {
        x = (double) px / guiW;
        y = (double) py / guiH;
    }
}
