/*
 * Lets the player arrange HUD modules with the mouse. Pressing on a module starts a drag, moving
 * repositions it with snapping to screen edges, the centre and other modules, and releasing marks
 * the config dirty. Scrolling over a module changes its scale, and a press with button 3 disables
 * it. Each frame draws every enabled module in preview mode inside a dashed frame and highlights
 * the hovered or dragged one. at() hit-tests modules topmost-first, and closing saves the config
 * before returning to the parent screen.
 */
package net.pridevan.gui;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.pridevan.Config;
import net.pridevan.PrideVan;
import net.pridevan.module.HudModule;
import net.pridevan.module.ModuleManager;

/** Mouse HUD editor: drag modules, scroll to scale, with smart alignment guides. */
public class HudEditorScreen extends Screen {

    /**
     * Pixel distance under which a position jumps to an edge, the centre or a neighbour; nx = 3
     * becomes 0.
     */
    private static final int SNAP = 4;
    private final Screen parent;
    /**
     * Module being moved between press and release. offX and offY keep the grabbed point under the
     * cursor.
     */
    private HudModule dragging;
    private int offX, offY;
    /**
     * Set only by centre snaps and used to draw the guide lines.
     */
    private boolean snapX, snapY;

    public HudEditorScreen(Screen parent) {
        super(Component.literal("Nitro HUD Editor"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        // On the first open with a fresh config, the default layout is applied at the current
        // screen size and marked dirty so it gets saved.
        if (Config.fresh) {
            ModuleManager.defaultLayout(width, height);
            Config.fresh = false;
            PrideVan.markDirty();
        }
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mx, int my, float delta) {
        g.fill(0, 0, width, height, 0x60000000);
        // faint grid
        for (int gx = 0; gx < width; gx += 20) g.fill(gx, 0, gx + 1, height, 0x0CFFFFFF);
        for (int gy = 0; gy < height; gy += 20) g.fill(0, gy, width, gy + 1, 0x0CFFFFFF);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float delta) {
        super.extractRenderState(g, mx, my, delta);

        // alignment guides while dragging
        if (dragging != null) {
            if (snapX) g.fill(width / 2, 0, width / 2 + 1, height, 0xAA60A5FA);
            if (snapY) g.fill(0, height / 2, width, height / 2 + 1, 0xAA60A5FA);
        }

        // Hover is resolved once, before the draw loop.
        HudModule hover = at(mx, my);
        for (HudModule m : ModuleManager.HUD) {
            if (!m.isEnabled()) continue;
            if (m == ModuleManager.FRIENDS && m.hidden()) continue;
            PrideVan.drawModule(g, m, width, height, true);

            int x = m.screenX(width), y = m.screenY(height);
            boolean active = m == hover || m == dragging;
            if (active) {
                g.fill(x - 1, y - 1, x + m.scaledW() + 1, y + m.scaledH() + 1, 0x223B82F6);
            }
            Render2D.dashed(g, x - 2, y - 2, m.scaledW() + 4, m.scaledH() + 4, active ? 0xFF60A5FA : 0x66FFFFFF);
            if (active) {
                // Scale is shown as a percentage, so 1.25 reads 125%.
                String label = m.name + "  " + String.format("%.0f%%", m.scale.get() * 100);
                // The label sits 12 px above the module, clamped to the screen top.
                g.text(font, label, x, Math.max(0, y - 12), 0xFF60A5FA, true);
            }
        }

        // bottom bar
        int bw = 220, bx = (width - bw) / 2, by = height - 34;
        // This geometry must match the button rectangle tested in mouseClicked.
        Render2D.round(g, bx, by, bw, 24, 6, 0xEE0C0F14);
        Render2D.outline(g, bx, by, bw, 24, 0xFF222834);

        boolean mh = Render2D.inside(mx, my, bx + 4, by + 4, 80, 16);
        Render2D.round(g, bx + 4, by + 4, 80, 16, 4, mh ? 0xFF2F6FE0 : 0xFF3B82F6);
        Render2D.centered(g, font, "Mod Menu", bx + 44, by + 8, 0xFFFFFFFF, false);
        g.text(font, "Drag \u2022 Scroll to resize \u2022 R-click hide", bx + 90, by + 8, 0xFF8B93A5, false);
    }

    private HudModule at(double mx, double my) {
        // Searches in reverse so the module drawn last, on top, wins.
        for (int i = ModuleManager.HUD.size() - 1; i >= 0; i--) {
            HudModule m = ModuleManager.HUD.get(i);
            if (!m.isEnabled()) continue;
            if (m == ModuleManager.FRIENDS && m.hidden()) continue;
            if (Render2D.inside(mx, my, m.screenX(width) - 2, m.screenY(height) - 2, m.scaledW() + 4, m.scaledH() + 4)) return m;
        }
        return null;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent e, boolean doubled) {
        int bw = 220, bx = (width - bw) / 2, by = height - 34;
        if (Render2D.inside(e.x(), e.y(), bx + 4, by + 4, 80, 16)) {
            // Open the mod menu without stacking it onto another mod menu.
            minecraft.gui.setScreen(new ModMenuScreen(parent instanceof ModMenuScreen ? null : parent));
            return true;
        }
        HudModule m = at(e.x(), e.y());
        // Presses away from every module fall through to Screen.
        if (m == null) return super.mouseClicked(e, doubled);
        if (e.button() == 3) { // right-click: hide module
            m.setEnabled(false);
            PrideVan.markDirty();
            return true;
        }
        dragging = m;
        offX = (int) e.x() - m.screenX(width);
        offY = (int) e.y() - m.screenY(height);
        return true;
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent e, double dx, double dy) {
        if (dragging == null) return super.mouseDragged(e, dx, dy);
        int nx = (int) e.x() - offX, ny = (int) e.y() - offY;
        int w = dragging.scaledW(), h = dragging.scaledH();
        // Guides reset on every move and reappear only if a centre snap hits.
        snapX = snapY = false;
        if (Math.abs(nx) < SNAP) nx = 0;
        if (Math.abs(nx + w - width) < SNAP) nx = width - w;
        // The centre check runs after the edge checks, so it overrides them; with width 400 and w
        // 50, nx = 174 gives |174 + 25 - 200| = 1, so nx becomes 175.
        if (Math.abs(nx + w / 2 - width / 2) < SNAP) { nx = width / 2 - w / 2; snapX = true; }
        if (Math.abs(ny) < SNAP) ny = 0;
        if (Math.abs(ny + h - height) < SNAP) ny = height - h;
        if (Math.abs(ny + h / 2 - height / 2) < SNAP) { ny = height / 2 - h / 2; snapY = true; }
        // snap to other modules
        for (HudModule o : ModuleManager.HUD) {
            if (o == dragging || !o.isEnabled()) continue;
            int ox = o.screenX(width), oy = o.screenY(height);
            // Aligns left edges with another module. The next line drops the top 2 px below that
            // module's bottom. Later modules override earlier snaps and the screen snaps.
            if (Math.abs(nx - ox) < SNAP) nx = ox;
            if (Math.abs(ny - (oy + o.scaledH() + 2)) < SNAP) ny = oy + o.scaledH() + 2;
        }
        dragging.setScreenPos(nx, ny, width, height);
        return true;
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent e) {
        // The layout is marked for saving only if a drag actually happened.
        if (dragging != null) PrideVan.markDirty();
        dragging = null;
        return super.mouseReleased(e);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double h, double v) {
        HudModule m = at(mx, my);
        if (m == null) return false;
        // Each wheel event changes scale by exactly 0.05, whatever its magnitude.
        m.scale.set(m.scale.get() + (v > 0 ? 0.05 : -0.05));
        // re-snap after scale change so the module stays anchored
        m.setScreenPos(m.screenX(width), m.screenY(height), width, height);
        PrideVan.markDirty();
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent e) {
        if (e.key() == 229 /* right shift */) { onClose(); return true; }
        return super.keyPressed(e);
    }

    @Override
    public void onClose() {
        // Saves before leaving, so layout and scale changes persist.
        Config.save();
        minecraft.gui.setScreen(parent);
    }

    @Override
    public boolean isPauseScreen() { return false; }
}
