/*
 * Shows a radial picker of up to eight emotes per page: it lays out slices around the screen
 * center, maps the pointer angle to a slot and plays the emote in that slot. Each frame,
 * extractRenderState recomputes the hovered slot from the mouse, pushes that emote to Emotes as
 * the preview that the hub's PlayerPreview shows, and eases the per-slot hover, open and page
 * animations toward their targets. Slots map onto Emotes.usable() through page, which scrolling
 * changes. The screen closes and plays an emote when a click or a slot key arrives, or, outside
 * sticky mode, when tick sees the emote key released. Every way of closing goes through onClose so
 * that the preview is cleared.
 */
package net.pridevan.gui;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.pridevan.PrideVan;
import net.pridevan.compat.Compat;
import net.pridevan.cosmetics.Emotes;

/** The radial emote picker. A dimmed gradient backdrop sits behind a ring of slices; the hovered
 * slice grows and brightens so it is clear which one is hovered, and a 3D preview sits in the hub.
 * Releasing the emote key (in hold mode) plays the hovered emote; a click plays it as well.
 * Scrolling pages through emotes when there are more than fit on the wheel. */
public class EmoteWheelScreen extends Screen {

    private static final Identifier SLICE = Identifier.fromNamespaceAndPath("pridevan", "textures/gui/wheel.png");
    private static final Identifier DISC = Identifier.fromNamespaceAndPath("pridevan", "textures/gui/disc.png");

    private static final int SLOTS = 8;

    /**
     * When false, the wheel acts as hold-to-open: tick selects as soon as the emote key is no
     * longer down.
     */
    private final boolean sticky;
    private final long opened = System.currentTimeMillis();
    /**
     * Holds an eased 0..1 highlight per slot, which drives slice growth and the color blend.
     */
    private final float[] hoverAnim = new float[SLOTS];
    private int hovered = -1;
    private int page = 0;
    /**
     * Follows page with easing and is used only to animate the page indicator dots.
     */
    private float pageAnim = 0f;
    private PlayerPreview preview;

    public EmoteWheelScreen() {
        this(false);
    }

    public EmoteWheelScreen(final boolean sticky) {
        super(Component.literal("Emotes"));
        this.sticky = sticky;
    }

    @Override
    protected void init() {
        preview = new PlayerPreview(PlayerPreview.accountSkin(), 0f);
        // Clears any preview left over from earlier, so the hub starts empty until a slice is
        // hovered.
        Emotes.setPreview(null);
    }

    private int pages() {
        // Ceiling division with a floor of one: 9 emotes give (9+7)/8 = 2 pages, and 0 emotes
        // still give 1 page, so the modulo in mouseScrolled never divides by zero.
        return Math.max(1, (Emotes.usable()
                                  .size() + SLOTS - 1) / SLOTS);
    }

    /** Emote shown in a slot of the current page (or null if the slot is empty). */
    private Emotes.Emote at(final int slot) {
        final int i = page * SLOTS + slot;
        // Returns null for negative slots and for slots past the end of the list, for example slot
        // 3 on the last page when only 2 emotes remain.
        return slot >= 0 && i < Emotes.usable()
                                      .size() ? Emotes.usable()
                                                      .get(i) : null;
    }

    @Override
    public void extractBackground(
            final GuiGraphicsExtractor g, final int mx, final int my,
            final float d
    ) {
        // Fades the backdrop in over the first 160 ms after opening.
        final float t = Math.min(1f, (System.currentTimeMillis() - opened) / 160f);
        g.fillGradient(0, 0, width, height, Render2D.alpha(0x8C05070B, t), Render2D.alpha(0xB005070B, t));
    }

    @Override
    public void extractRenderState(
            final GuiGraphicsExtractor g, final int mx, final int my,
            final float delta
    ) {
        super.extractRenderState(g, mx, my, delta);
        float open = Math.min(1f, (System.currentTimeMillis() - opened) / 200f);
        // A cubic ease-out: at 100 ms the linear value 0.5 becomes 0.875, so the wheel reaches
        // most of its size and opacity early.
        open = 1f - (1f - open) * (1f - open) * (1f - open); // ease out

        // Moves 30% of the remaining distance toward the current page each frame.
        pageAnim += (page - pageAnim) * 0.3f;

        final int cx = width / 2;
        final int cy = height / 2 + 4;
        // Caps the radius at 140 px or 38% of the smaller screen side, then grows it from 88% to
        // 100% as the wheel opens.
        final int R = (int) (Math.min(140, Math.min(width, height) * 0.38f) * (0.88f + 0.12f * open));
        final int ri = (int) (R * 0.40f);

        final double dx = mx - cx, dy = my - cy;
        final double dist = Math.sqrt(dx * dx + dy * dy);
        hovered = -1;
        // Pointers inside most of the hub radius hover nothing, so the center stays a neutral
        // spot.
        if (dist > ri * 0.85) {
            // Shifting atan2 by a quarter turn puts angle 0 straight up and makes it grow
            // clockwise, since screen y points down.
            double ang = Math.atan2(dy, dx) + Math.PI / 2; // 0 = top
            if (ang < 0) {
                ang += Math.PI * 2;
            }
            // Rounding to the nearest eighth centers each slot on its slice. Up gives slot 0 and
            // right gives slot 2, and an angle just short of a full turn rounds to 8, which the
            // modulo folds back to 0.
            final int slot = (int) Math.round(ang / (Math.PI / 4)) % SLOTS;
            if (at(slot) != null) {
                hovered = slot;
            }
        }

        // Preview the hovered emote on the gizmo
        final Emotes.Emote hov = hovered >= 0 ? at(hovered) : null;
        // Updates the shared preview only when the hovered emote changes, not on every frame.
        if (hov != Emotes.preview()) {
            Emotes.setPreview(hov);
        }

        Render2D.shadow(g, cx - R, cy - R, R * 2, R * 2, R, 18, (int) (110 * open));

        for (int s = 0; s < SLOTS; s++) {
            final Emotes.Emote e = at(s);
            // Each slot moves 35% of the way toward 1 if it is hovered and toward 0 if it is not.
            hoverAnim[s] += ((s == hovered ? 1f : 0f) - hoverAnim[s]) * 0.35f;
            final float h = hoverAnim[s];
            // A fully hovered slice is 6 px larger in radius than the rest.
            final int RR = (int) (R + h * 6);
            final float a = (float) (s * Math.PI * 2 / SLOTS);
            // Empty slots get a more transparent base so they read as unused.
            final int base = e == null ? 0x660E1117 : 0xD90E1117;
            final int col = Render2D.lerpColor(base, 0xF02F6FE8, h);
            g.pose()
             .pushMatrix();
            g.pose()
             .translate(cx, cy);
            g.pose()
             .rotate(a);
            // The slice texture is rotated about the center by the slot's angle, so slot 0 sits at
            // the top, matching the hover mapping.
            g.blit(RenderPipelines.GUI_TEXTURED, SLICE, -RR, -RR, 0, 0, RR * 2, RR * 2, 512, 512, 512, 512, Render2D.alpha(col, open));
            g.pose()
             .popMatrix();

            if (e != null) {
                // Turns back a quarter turn so the label is placed along the same direction as its
                // slice, using the usual cos/sin with y pointing down.
                final double ta = a - Math.PI / 2;
                // Labels sit halfway between the hub edge and the slice's outer edge.
                final int rm = (int) ((RR + ri) * 0.5f);
                final int tx = cx + (int) (Math.cos(ta) * rm);
                final int ty = cy + (int) (Math.sin(ta) * rm);
                final String icon = switch (e.kind) {
                    case "pose" -> "star";
                    case "gesture" -> "user";
                    default -> "dance";
                };
                final int textCol = Render2D.alpha(Render2D.lerpColor(0xFFC4CBD8, 0xFFFFFFFF, h), open);
                UI.icon(g, icon, tx - 6, ty - 14, 12, Render2D.alpha(Render2D.lerpColor(0xFF6E7A90, 0xFFFFFFFF, h), open));
                final String name = e.name;
                // Only shrinks, never enlarges, so the name fits within 62% of the wheel radius.
                final float sc = Math.min(1f, R * 0.62f / Math.max(1, UI.w(name)));
                final int w = (int) (UI.w(name) * sc);
                UI.scaled(g, UI.t(name), tx - w / 2, ty + 2, sc, textCol);
            }
        }

        Render2D.round(g, cx - ri + 3, cy - ri + 3, ri * 2 - 6, ri * 2 - 6, ri - 3, Render2D.alpha(0xF0080A0E, open));
        Render2D.border(g, cx - ri + 3, cy - ri + 3, ri * 2 - 6, ri * 2 - 6, ri - 3, Render2D.alpha(0x22FFFFFF, open));

        // 3d gizmo
        g.enableScissor(cx - ri + 4, cy - ri + 4, cx + ri - 4, cy + ri - 4);
        final int ph = (int) (ri * 1.45f);
        // The preview sways side to side only while an emote is hovered, and faces forward
        // otherwise.
        preview.yaw = hov != null ? (float) Math.sin(System.currentTimeMillis() / 900.0) * 18f : 0f;
        preview.render(g, cx - ri, cy - ph / 2 + 4, cx + ri, cy + ph / 2 + 4, ph, cx, cy - 40);
        g.disableScissor();

        final String title = hov != null ? hov.name : "Emotes";
        UI.scaled(g, UI.b(title), cx - (int) (UI.wb(title) * 1.5f) / 2, cy - R - 34, 1.5f, Render2D.alpha(0xFFFFFFFF, open));
        final String sub = hov != null
                ? capital(hov.kind) + (hov.oneShot() ? "  •  plays once" : "  •  loops until you move") : "Hover a slice, release B to play";
        UI.center(g, sub, cx, cy - R - 16, Render2D.alpha(0xFF8D95A7, open));

        final int pg = pages();
        if (pg > 1) {
            // Dots are 8 px wide on a 14 px pitch, so the row is 14 per page minus the final 6 px
            // gap.
            final int dw = pg * 14 - 6;
            final int dx0 = cx - dw / 2, dy0 = cy + R + 16;
            for (int i = 0; i < pg; i++) {
                // Is 1 at the eased page and falls to 0 one page away, which widens the active dot
                // from 8 to 14 px while keeping it centered on its slot.
                final float on = Math.max(0f, 1f - Math.abs(pageAnim - i));
                final int w = 8 + (int) (6 * on);
                Render2D.round(g, dx0 + i * 14 - (w - 8) / 2, dy0, w, 4, 2, Render2D.lerpColor(0x55FFFFFF, 0xFF3B82F6, on));
            }
            UI.center(g, "Scroll for more emotes", cx, dy0 + 12, Render2D.alpha(0xFF5B6375, open));
        }
    }

    private static String capital(final String s) {
        return s.isEmpty() ? s : Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    @Override
    public boolean mouseScrolled(final double x, final double y, final double h, final double v) {
        final int pg = pages();
        if (v < 0) {
            // Scrolling down goes to the next page and scrolling up to the previous one, wrapping
            // at both ends.
            page = (page + 1) % pg;
        } else if (v > 0) {
            page = (page - 1 + pg) % pg;
        }
        return true;
    }

    @Override
    public void tick() {
        // In hold mode, releasing the emote key is what confirms the choice.
        if (!sticky && !Compat.isKeyDown(PrideVan.emoteKeyCode())) {
            select();
        }
    }

    private void select() {
        // The emote is read before closing, and it is played only after onClose has cleared the
        // preview.
        final Emotes.Emote e = hovered >= 0 ? at(hovered) : null;
        onClose();
        if (e != null) {
            Emotes.play(e);
        }
    }

    @Override
    public void onClose() {
        Emotes.setPreview(null);
        super.onClose();
    }

    @Override
    public boolean mouseClicked(final MouseButtonEvent e, final boolean doubled) {
        // Button 3 closes without playing; every other button selects the hovered slot, or just
        // closes if nothing is hovered.
        if (e.button() == 3) {
            onClose();
            return true;
        }
        select();
        return true;
    }

    @Override
    public boolean keyPressed(final KeyEvent e) {
        // Key codes 30 through 37 select slots 0 through 7 of the current page directly. The key
        // is consumed even when its slot is empty.
        if (e.key() >= 30 && e.key() <= 37) {
            final Emotes.Emote em = at(e.key() - 30);
            if (em != null) {
                onClose();
                Emotes.play(em);
            }
            return true;
        }
        return super.keyPressed(e);
    }

    @Override
    public boolean isPauseScreen() {
        // Keeps the game running underneath while the wheel is open.
        return false;
    }

}
