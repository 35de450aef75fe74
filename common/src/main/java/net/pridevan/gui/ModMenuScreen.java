/*
 * Draws and drives the client menu as an immediate-mode GUI. Each frame, extractRenderState
 * recomputes the layout and draws the sidebar, the header, the optional filter chips and the
 * active tab body. While drawing, it records every clickable rectangle as a Hit in virtual
 * coordinates. The input handlers divide real mouse positions by ui and test those recorded hits
 * from last to first, so a click always acts on what the previous frame drew. The scroll offset,
 * the eased toggle values and the player preview are shared fields, changed both by drawing code
 * and by the click lambdas. init must run before the first frame, because it sets the scale, the
 * panel rect, the skin supplier and the preview that everything else reads.
 */
package net.pridevan.gui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.function.DoubleConsumer;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.PlayerFaceExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.player.PlayerSkin;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.pridevan.Config;
import net.pridevan.PrideVan;
import net.pridevan.api.NitroApi;
import net.pridevan.cosmetics.Accessories;
import net.pridevan.cosmetics.Cosmetics;
import net.pridevan.cosmetics.Emotes;
import net.pridevan.friends.Friends;
import net.pridevan.module.HudModule;
import net.pridevan.module.Module;
import net.pridevan.module.Module.Category;
import net.pridevan.module.ModuleManager;
import net.pridevan.module.Setting;

/**
 * The client menu: glass side-nav on the left (Mods / Cosmetics / Emotes),
 * the active section on the right, with a spinnable player preview on the
 * cosmetics and emotes tabs. Everything draws at a base size and scales
 * through one GUI transform.
 */
public class ModMenuScreen extends Screen {

    /**
     * Colors are packed ARGB ints with alpha in the high byte. The translucent ones depend on
     * blending over the panel glass behind them.
     */
    private static final int PANEL = 0xB80A111D;
    private static final int CARD = 0x14FFFFFF;
    private static final int CARD_HOVER = 0x24FFFFFF;
    private static final int LINE = 0x1AFFFFFF;
    private static final int MUTED = 0xFFA9B4C8;
    private static final int FAINT = 0xFF7783A0;
    private static final int TEXT = 0xFFF4F7FC;
    private static final int ACCENT = 0xFF2F6BFF;
    private static final int OFF = 0x2EFFFFFF;

    /**
     * Selects which body extractRenderState draws. It also decides whether the preview stage and
     * the mods filter bar appear.
     */
    public enum Tab { MODS, COSMETICS, EMOTES }

    /**
     * Screen that onClose returns to.
     */
    private final Screen parent;
    private Tab tab;

    // ---- filtering (mods) -------------------------------------------------
    private String query = "";
    /**
     * Cleared on every click and set again by the search box hit or by typing. While it is true,
     * backspace and escape edit the query instead of navigating.
     */
    private boolean searchFocused;
    /**
     * null stands for the All chip. Otherwise only modules of this category pass visible().
     */
    private Category category = null;

    /** When set, the screen opens on this module's settings. */
    public static Module openSettings = null;
    /**
     * Copied from the static openSettings once, when the instance is built. Later changes to the
     * static do not affect a screen that is already open.
     */
    private Module settingsFor = openSettings;

    // ---- scrolling --------------------------------------------------------
    private double scroll, scrollTarget;
    /**
     * Derived from the previous frame's content height, so mouseScrolled clamps against what was
     * last drawn.
     */
    private int maxScroll;

    /**
     * Factor from virtual to real GUI pixels, never above 1. vw and vh are the screen size in
     * virtual pixels.
     */
    private float ui = 1;
    private int vw, vh;

    /**
     * Start time for both the backdrop fade and the open slide.
     */
    private final long openedAt = System.currentTimeMillis();
    /** Animated 0..1 toggle values, indexed by call order within a frame, so
     *  toggles ease between states instead of snapping. */
    private final float[] anim = new float[256];
    /**
     * Reset to 0 each frame, and every a() call takes the next slot. The order of a() calls must
     * therefore stay the same from frame to frame, or eased values jump between toggles.
     */
    private int animIdx;

    /** One clickable region in virtual coordinates. */
    private record Hit(int x, int y, int w, int h, DoubleConsumer click, boolean slider) {}
    /**
     * Rebuilt from scratch each frame in draw order. mouseClicked walks it backwards, so a region
     * added later, such as the gear button, wins over the card beneath it.
     */
    private final List<Hit> hits = new ArrayList<>();
    /**
     * Slider hit captured on mouse down. mouseDragged keeps feeding it the x position even outside
     * its rect, and mouseReleased clears it.
     */
    private Hit dragging;

    // ---- layout -----------------------------------------------------------
    private int px, py, pw, ph, sideW;
    /** Right content area. */
    private int cx, cy, cw, ch;

    // ---- 3D preview -------------------------------------------------------
    private Supplier<PlayerSkin> skin;
    /**
     * Rebuilt on every init. Tab switches and cosmetic picks later rewrite its yaw to face the
     * side that matters.
     */
    private PlayerPreview preview;
    /** Stage rect (virtual px) of the current frame: x, y, w, h. */
    private int[] stage;
    /**
     * Kept across tab switches, so the emotes tab reopens on the last pick within this screen.
     */
    private Emotes.Emote selectedEmote;

    public ModMenuScreen(Screen parent) { this(parent, Tab.MODS); }

    /**
     * The chosen tab only affects the preview once init runs, which sets the yaw and emote preview
     * to match it.
     */
    public ModMenuScreen(Screen parent, Tab tab) {
        super(Component.literal("Nitro Client"));
        this.parent = parent;
        this.tab = tab;
    }

    @Override
    protected void init() {
        int base = 560;
        // Shrinks the UI only when the screen is smaller than 570 by 330 real pixels. For example,
        // 480x300 gives min(470/560, 290/320) = 0.839, so vw = 571 and vh = 357 after the int
        // casts.
        ui = Math.min(1f, Math.min((width - 10) / (float) base, (height - 10) / 320f));
        vw = (int) (width / ui);
        vh = (int) (height / ui);
        // The panel is capped at 640 by 370 virtual pixels and otherwise keeps a 12 px side margin
        // and a 10 px top margin. With the 571x357 example this gives pw = 547, ph = 337, px = 12
        // and py = 10.
        pw = Math.min(640, vw - 24);
        ph = Math.min(370, vh - 20);
        px = (vw - pw) / 2;
        py = (vh - ph) / 2;
        sideW = 112;
        skin = PlayerPreview.accountSkin();
        // Face the back (cape) on cosmetics, the front otherwise.
        preview = new PlayerPreview(skin, tab == Tab.COSMETICS ? 160f : -20f);
        // Restores the last active emote so the emotes tab opens with it selected. Only opening on
        // that tab starts it in the preview.
        selectedEmote = Emotes.active();
        Emotes.setPreview(tab == Tab.EMOTES ? selectedEmote : null);
    }

    /** Content rect; the mods list leaves room for the filter bar. */
    private void layoutContent() {
        cx = px + sideW + 19;
        boolean hasFilters = tab == Tab.MODS && settingsFor == null;
        // The content top drops 26 px when the filter bar shows. This runs every frame because tab
        // and settingsFor can change between frames.
        cy = py + 42 + (hasFilters ? 26 : 0);
        cw = pw - sideW - 33;
        ch = py + ph - 12 - cy;
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
        // Dedicated splash backdrop in the main menu; world dim in-game.
        if (minecraft.level != null || !Background.draw(g, width, height)) {
            super.extractBackground(g, mouseX, mouseY, delta);
        }
        // The fade reaches 1 after 180 ms and scales the alpha of the extra tint. A darker tint is
        // used while a world is loaded.
        float fade = Math.min(1f, (System.currentTimeMillis() - openedAt) / 180f);
        g.fill(0, 0, width, height,
                Render2D.alpha(minecraft.level != null ? 0x30000000 : 0x1A000000, fade));
    }

    /** Eased 0..1 animation value for one toggle (slot by call order). */
    private float a(boolean on) {
        // The & 255 wraps the index, so a frame with more than 256 calls reuses slots from its
        // start. Each call eases its slot toward 1 or 0 with a 0.3 step.
        int i = animIdx++ & 255;
        anim[i] = Render2D.ease(anim[i], on ? 1f : 0f, 0.3f);
        return anim[i];
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int rmx, int rmy, float delta) {
        super.extractRenderState(g, rmx, rmy, delta);
        // Hits and animation slots are per frame. Clearing them here keeps regions from an older
        // layout from staying clickable.
        hits.clear();
        animIdx = 0;
        layoutContent();

        // Mouse position in virtual coordinates, matching the scaled pose pushed below.
        int mx = (int) (rmx / ui), my = (int) (rmy / ui);
        float open = Math.min(1f, (System.currentTimeMillis() - openedAt) / 220f);
        // Cubic ease-out of the 220 ms open time. At half time, open = 1 - 0.5^3 = 0.875, so most
        // of the 10 px slide happens early.
        open = 1f - (1f - open) * (1f - open) * (1f - open);

        g.pose().pushMatrix();
        g.pose().scale(ui, ui);
        g.pose().translate(0, (1f - open) * 10);   // gentle open-slide

        // Scroll moves 35% of the remaining gap per frame toward scrollTarget. Going from 0 toward
        // 100 it reads 35, then 57.75.
        scroll += (scrollTarget - scroll) * 0.35;

        // The main glass panel starts 7 px right of the sidebar and runs to the panel's right
        // edge.
        int mainX = px + sideW + 7, mainW = pw - sideW - 7;

        Render2D.glass(g, px, py, sideW, ph, 10, PANEL, 0f, open);
        Render2D.glass(g, mainX, py, mainW, ph, 10, PANEL, 0f, open);

        renderSidebar(g, mx, my);
        renderHeader(g, mx, my);
        if (tab == Tab.MODS && settingsFor == null) renderFilters(g, mx, my);

        // Scrollable content body
        g.enableScissor(cx - 2, cy, cx + cw + 8, cy + ch);
        // Each tab renderer draws at cy minus scroll and returns its full content height, which
        // sets maxScroll below.
        int contentH = switch (tab) {
            case MODS -> settingsFor != null ? renderSettings(g, mx, my) : renderList(g, mx, my);
            case COSMETICS -> renderCosmetics(g, mx, my);
            case EMOTES -> renderEmotes(g, mx, my);
        };
        g.disableScissor();

        // Preview stage on every tab except mods.
        if (tab != Tab.MODS) renderStage(g, mx, my);

        int viewH = ch;
        // maxScroll and the clamp on scrollTarget follow this frame's height, so a list that
        // shrinks after a new filter or query pulls the view back into range.
        maxScroll = Math.max(0, contentH - viewH);
        scrollTarget = Math.max(0, Math.min(maxScroll, scrollTarget));
        if (maxScroll > 0) {
            // Bar length is viewH squared over contentH, with a minimum of 20. For example, 600 px
            // of content in a 300 px view gives a 150 px bar, and scroll 150 of 300 places it 75
            // px down.
            int barH = Math.max(20, viewH * viewH / Math.max(contentH, 1));
            int barY = cy + (int) ((viewH - barH) * (scroll / maxScroll));
            Render2D.round(g, px + pw - 7, barY, 3, barH, 1, 0x40FFFFFF);
        }

        g.pose().popMatrix();
    }

    // ---- sidebar ----------------------------------------------------------

    private void renderSidebar(GuiGraphicsExtractor g, int mx, int my) {
        int x = px + 12;
        UI.icon(g, "logo", x, py + 13, 14, -1);
        UI.head(g, "NITRO", x + 18, py + 15, 1.2f, TEXT);

        int y = py + 42;
        // side draws one entry and returns the y for the next one, 25 px lower.
        y = side(g, x - 4, y, "grid", "Mods", tab == Tab.MODS, mx, my,
                () -> switchTab(Tab.MODS));
        y = side(g, x - 4, y, "hanger", "Cosmetics", tab == Tab.COSMETICS, mx, my,
                () -> switchTab(Tab.COSMETICS));
        y = side(g, x - 4, y, "dance", "Emotes", tab == Tab.EMOTES, mx, my,
                () -> switchTab(Tab.EMOTES));
        // A one-pixel divider separates the tabs from the Edit HUD and Close actions, followed by
        // an 11 px gap.
        g.fill(x, y + 4, px + sideW - 12, y + 5, LINE);
        y += 11;
        // The HUD editor is given this screen when it is constructed.
        y = side(g, x - 4, y, "layout", "Edit HUD", false, mx, my,
                () -> minecraft.gui.setScreen(new HudEditorScreen(this)));
        side(g, x - 4, y, "close", "Close", false, mx, my, this::onClose);

        int ay = py + ph - 32;
        // A custom skin texture from Cosmetics takes precedence over the account skin for the
        // footer face.
        Identifier custom = Cosmetics.localSkinTexture();
        if (custom != null)
            PlayerFaceExtractor.extractRenderState(g, custom, x, ay + 4, 16, true, false, -1);
        else
            PlayerFaceExtractor.extractRenderState(g, skin.get(), x, ay + 4, 16);
        // Width left beside the 16 px face; longer names end in two dots.
        UI.bold(g, trim(minecraft.getUser().getName(), sideW - 46), x + 22, ay + 8, TEXT);
    }

    private int side(GuiGraphicsExtractor g, int x, int y, String icon, String label,
                     boolean active, int mx, int my, Runnable r) {
        int w = sideW - 16, h = 22;
        boolean hov = Render2D.inside(mx, my, x, y, w, h);
        // Two a() slots per entry, hover first and then active, always in this order.
        float hv = a(hov);
        float on = a(active);
        // The active entry gets accent glass that fades with on. Otherwise a hover card fades in
        // with hv.
        if (on > 0.01f) {
            Render2D.glass(g, x, y, w, h, 6, 0xE02F6BFF, hv, on);
        } else if (hv > 0.01f) {
            Render2D.round(g, x, y, w, h, 6, Render2D.alpha(CARD_HOVER, hv));
        }
        // Icon and label blend toward -1 (opaque white), first by hover and then fully by active.
        int c = Render2D.lerpColor(Render2D.lerpColor(MUTED, -1, hv), -1, on);
        UI.icon(g, icon, x + 8, y + 6, 10, c);
        UI.scaled(g, UI.b(label), x + 24, y + 7, 1.05f,
                Render2D.lerpColor(Render2D.lerpColor(0xFFDCE3EE, -1, hv), -1, on));
        // The click ignores the x value it receives, as non-slider hits do.
        hits.add(new Hit(x, y, w, h, v -> r.run(), false));
        return y + h + 3;
    }

    // ---- content header + filters ----------------------------------------

    private void renderHeader(GuiGraphicsExtractor g, int mx, int my) {
        int x = px + sideW + 19;
        int y = py + 13;
        String title = switch (tab) {
            // On a settings page the title is the module name, preceded by a back button.
            case MODS -> settingsFor != null ? settingsFor.name : "Mods";
            case COSMETICS -> "Cosmetics";
            case EMOTES -> "Emotes";
        };
        if (tab == Tab.MODS && settingsFor != null) {
            boolean bh = Render2D.inside(mx, my, x, y - 1, 16, 16);
            Render2D.round(g, x, y - 1, 16, 16, 5, bh ? CARD_HOVER : CARD);
            UI.icon(g, "back", x + 3, y + 2, 10, bh ? -1 : MUTED);
            // Going back also snaps both scroll values to 0, so the list does not ease in from the
            // settings page's offset.
            hits.add(new Hit(x, y - 1, 16, 16, v -> { settingsFor = null; scroll = 0; scrollTarget = 0; }, false));
            x += 22;
        }
        UI.scaled(g, UI.b(title), x, y + 1, 1.5f, TEXT);

        // Search box only makes sense for the mods list.
        if (tab == Tab.MODS && settingsFor == null) {
            int sw = 140, sx = px + pw - 14 - sw, sy = py + 12;
            boolean sh = Render2D.inside(mx, my, sx, sy, sw, 18);
            Render2D.round(g, sx, sy, sw, 18, 9,
                    sh || searchFocused ? CARD_HOVER : CARD);
            Render2D.border(g, sx, sy, sw, 18, 9,
                    searchFocused ? 0xCC2F6BFF : 0x1FFFFFFF);
            UI.icon(g, "search", sx + 6, sy + 4, 10, FAINT);
            // The caret shows during even half-second intervals and hides during odd ones.
            boolean caret = searchFocused && (System.currentTimeMillis() / 500) % 2 == 0;
            // The placeholder shows only when the query is empty and the box is not focused.
            if (query.isEmpty() && !searchFocused)
                UI.text(g, "Search", sx + 20, sy + 5, FAINT);
            else
                UI.text(g, query + (caret ? "|" : ""), sx + 20, sy + 5, TEXT);
            hits.add(new Hit(sx, sy, sw, 18, v -> searchFocused = true, false));
        }
    }

    private void switchTab(Tab t) {
        // The early return keeps the scroll position when the current tab is clicked again.
        if (t == tab) return;
        tab = t;
        settingsFor = null;
        scroll = 0; scrollTarget = 0;
        // Uses the same yaw rule as init, so each tab faces the same way however it was reached.
        preview.yaw = t == Tab.COSMETICS ? 160f : -20f;
        // The selected emote plays in the preview only while the emotes tab is showing.
        Emotes.setPreview(t == Tab.EMOTES ? selectedEmote : null);
    }

    private void renderFilters(GuiGraphicsExtractor g, int mx, int my) {
        int x = px + sideW + 19, y = py + 40;
        // The null chip is All. Each category chip follows 4 px after the previous one, in enum
        // order.
        x = chip(g, x, y, null, "All", mx, my);
        for (Category c : Category.values())
            x = chip(g, x + 4, y, c, c.label, mx, my);
    }

    private int chip(GuiGraphicsExtractor g, int x, int y, Category c, String label,
                     int mx, int my) {
        int w = UI.w(label) + 16;
        // The == comparison also covers the All chip, because both sides can be null.
        boolean active = category == c;
        boolean hov = Render2D.inside(mx, my, x, y, w, 17);
        float on = a(active);
        float h = a(hov);
        Render2D.round(g, x, y, w, 17, 9, Render2D.lerpColor(
                Render2D.lerpColor(CARD, CARD_HOVER, h), ACCENT, on));
        UI.text(g, label, x + 8, y + 5,
                Render2D.lerpColor(Render2D.lerpColor(MUTED, TEXT, h), -1, on));
        // Picking a chip snaps scrollTarget to 0, while scroll eases back up to it.
        hits.add(new Hit(x, y, w, 17, v -> { category = c; scrollTarget = 0; }, false));
        return x + w;
    }

    // ---- mods tab ---------------------------------------------------------

    private List<Module> visible() {
        // Matching is case-insensitive under Locale.ROOT, and surrounding spaces in the query are
        // ignored.
        String q = query.toLowerCase(Locale.ROOT).trim();
        List<Module> out = new ArrayList<>();
        for (Module m : ModuleManager.ALL) {
            // The friends module is hidden entirely while Friends reports it unavailable.
            if (m == ModuleManager.FRIENDS && !Friends.available()) continue;
            if (category != null && m.category != category) continue;
            // A module passes when the query is empty or found in either its name or its
            // description.
            if (!q.isEmpty() && !m.name.toLowerCase(Locale.ROOT).contains(q)
                    && !m.description.toLowerCase(Locale.ROOT).contains(q)) continue;
            out.add(m);
        }
        return out;
    }

    /** Mouse inside the scrollable content rect. */
    private boolean inContent(int mx, int my) {
        // Body hits are added only while the mouse is inside this rect. Parts of cards scrolled
        // under the header or filter bar therefore cannot be clicked.
        return Render2D.inside(mx, my, cx, cy, cw, ch);
    }

    /** One item-art icon per module id; ids without one fall back to flat glyphs. */
    private static final Map<String, Item> ITEMS = Map.ofEntries(
            Map.entry("fpsboost", Items.FIREWORK_ROCKET),
            Map.entry("fps", Items.COMPARATOR),
            Map.entry("cps", Items.IRON_SWORD),
            Map.entry("keystrokes", Items.NOTE_BLOCK),
            Map.entry("coords", Items.COMPASS),
            Map.entry("togglesprint", Items.SUGAR),
            Map.entry("ping", Items.REPEATER),
            Map.entry("clock", Items.CLOCK),
            Map.entry("armor", Items.DIAMOND_CHESTPLATE),
            Map.entry("potions", Items.BREWING_STAND),
            Map.entry("speed", Items.RABBIT_FOOT),
            Map.entry("memory", Items.BOOKSHELF),
            Map.entry("server", Items.BEACON),
            Map.entry("day", Items.SUNFLOWER),
            Map.entry("totems", Items.TOTEM_OF_UNDYING),
            Map.entry("zoom", Items.SPYGLASS),
            Map.entry("fullbright", Items.GLOWSTONE),
            Map.entry("nohurtcam", Items.GOLDEN_APPLE),
            Map.entry("lowfire", Items.BLAZE_POWDER),
            Map.entry("sky", Items.FIREWORK_ROCKET));

    /** Cached stacks per module id. */
    private static final Map<String, ItemStack> STACKS = new HashMap<>();

    /** Small item icon centered at cxp/cyp; flat glyph fallback. */
    private void item(GuiGraphicsExtractor g, String id, int cxp, int cyp, float scale) {
        // Stacks are created on first use and cached per id. When UI.stack returns null nothing is
        // cached, and creation is tried again on the next frame.
        Item it = ITEMS.get(id);
        ItemStack st = it == null ? null : STACKS.get(id);
        if (st == null && it != null) {
            st = UI.stack(it);
            if (st != null) STACKS.put(id, st);
        }
        // Ids with no item or no stack fall back to the mod-<id> glyph, 20 px and centered.
        if (st == null) {
            UI.icon(g, "mod-" + id, cxp - 10, cyp - 10, 20, 0xFFB8C2D6);
            return;
        }
        g.pose().pushMatrix();
        // Offsetting by 8 * scale centers the 16 px item sprite on cxp, cyp. At scale 1.5 the
        // sprite spans 24 px.
        g.pose().translate(cxp - 8f * scale, cyp - 8f * scale);
        g.pose().scale(scale, scale);
        g.fakeItem(st, 0, 0);
        g.pose().popMatrix();
    }

    /**
     * Width of the preview stage. The cosmetics and emotes grids start 10 px to its right.
     */
    private static final int STAGE_W = 150;

    private int renderList(GuiGraphicsExtractor g, int mx, int my) {
        List<Module> list = visible();
        int gap = 6, cardH = 72, barH = 15;
        // Uses at least two columns of at least 96 px. With cw = 400, (406 / 102) = 3 columns, and
        // each card is (400 - 12) / 3 = 129 px wide.
        int cols = Math.max(2, (cw + gap) / (96 + gap));
        int cardW = (cw - gap * (cols - 1)) / cols;
        // Card rows are laid out from the scrolled top, so rows above cy are drawn and then
        // clipped by the scissor.
        int top = cy - (int) scroll;
        boolean in = inContent(mx, my);
        // Shown when the filter or query excludes every module. The returned height is then -6,
        // which the max(0, ...) in the caller turns into no scroll.
        if (list.isEmpty())
            UI.center(g, "No mods match your search.", cx + cw / 2, cy + 40, MUTED);
        for (int i = 0; i < list.size(); i++) {
            Module m = list.get(i);
            int x = cx + (i % cols) * (cardW + gap), y = top + (i / cols) * (cardH + gap);
            boolean hov = in && Render2D.inside(mx, my, x, y, cardW, cardH);
            // a() runs before the cull, so each card keeps the same animation slots whether or not
            // it is drawn.
            float h = a(hov), on = a(m.isEnabled());
            if (y > cy + ch || y + cardH < cy) continue;   // cheap cull
            Render2D.round(g, x, y, cardW, cardH, 8, Render2D.lerpColor(CARD, CARD_HOVER, h));
            Render2D.border(g, x, y, cardW, cardH, 8, Render2D.lerpColor(LINE, 0x33FFFFFF, h));
            g.fill(x + 8, y, x + cardW - 8, y + 1, 0x26FFFFFF);     // top sheen
            item(g, m.id, x + cardW / 2, y + 22 - (int) (h * 2), 1.5f);   // hover rises
            UI.center(g, trim(m.name, cardW - 8), x + cardW / 2, y + 40, TEXT);

            // HUD modules get the gear even without settings, because their page offers the Move
            // on screen button.
            boolean hasSettings = !m.settings.isEmpty() || m instanceof HudModule;
            int optW = hasSettings ? barH + 3 : 0;
            int bx = x + 3, by = y + cardH - barH - 3;
            // The toggle bar shrinks to leave room for the gear button and a 2 px gap.
            int bw = cardW - 6 - (hasSettings ? optW + 2 : 0);
            boolean bh = in && Render2D.inside(mx, my, bx, by, bw, barH);
            int barCol = Render2D.lerpColor(bh ? 0x3DFFFFFF : OFF,
                    bh ? 0xFF4A80FF : ACCENT, on);
            Render2D.round(g, bx, by, bw, barH, 5, barCol);
            UI.centerBold(g, m.isEnabled() ? "ON" : "OFF", bx + bw / 2, by + 4,
                    Render2D.lerpColor(0xFFAAB4C8, -1, on));
            // A click anywhere on the card toggles the module, not only on its ON/OFF bar. The
            // gear hit is added afterwards so it takes precedence.
            if (in) hits.add(new Hit(x, y, cardW, cardH,
                    v -> { m.toggle(); PrideVan.markDirty(); }, false));
            if (hasSettings) {
                int ox = bx + bw + 2;
                boolean gh = in && Render2D.inside(mx, my, ox, by, optW, barH);
                Render2D.round(g, ox, by, optW, barH, 5, gh ? 0x3DFFFFFF : OFF);
                UI.icon(g, "gear", ox + 5, by + 3, 9, gh ? -1 : 0xFFAAB4C8);
                if (in) hits.add(new Hit(ox, by, optW, barH,
                        v -> { settingsFor = m; scroll = 0; scrollTarget = 0; }, false));
            }
        }
        // Ceiling division for rows. For example, 7 modules in 3 columns make 3 rows and 3 * 78 -
        // 6 = 228 px of content.
        int rows = (list.size() + cols - 1) / cols;
        return rows * (cardH + gap) - gap;
    }

    private int renderSettings(GuiGraphicsExtractor g, int mx, int my) {
        Module m = settingsFor;
        // y tracks the running position, so the method can return its total height as y minus the
        // scrolled start.
        int y = cy - (int) scroll;
        boolean in = inContent(mx, my);

        // The description wraps to cw - 10 and takes 11 px per line.
        for (FormattedCharSequence line : font.split(UI.t(m.description), cw - 10)) {
            g.text(font, line, cx, y, MUTED, false);
            y += 11;
        }
        y += 6;
        // This anonymous Bool forwards get and toggle to the module. The row therefore shows live
        // module state, and the constructor value only seeds it.
        y = row(g, y, "Enabled", in, mx, my, new Setting.Bool("_on", "Enabled", m.isEnabled()) {
            @Override public Boolean get() { return m.isEnabled(); }
            @Override public void toggle() { m.toggle(); }
        });
        for (Setting<?> s : m.settings) y = row(g, y, s.name, in, mx, my, s);

        // Reset + contextual buttons
        y += 4;
        // Reset turns red on hover, matching a destructive action.
        boolean rh = in && Render2D.inside(mx, my, cx, y, 70, 20);
        Render2D.round(g, cx, y, 70, 20, 5, rh ? 0x66E5484D : CARD);
        UI.center(g, "Reset", cx + 35, y + 6, rh ? 0xFFFF8080 : MUTED);
        if (in) hits.add(new Hit(cx, y, 70, 20, v -> {
            // Reset restores only the entries in m.settings; the module's enabled state is left as
            // it is.
            m.settings.forEach(Setting::reset);
            PrideVan.markDirty();
        }, false));
        // HUD modules also get a button that opens the HUD editor with this screen passed in.
        if (m instanceof HudModule) {
            boolean eh = in && Render2D.inside(mx, my, cx + 76, y, 110, 20);
            Render2D.round(g, cx + 76, y, 110, 20, 5, eh ? 0xFF2F6FE0 : ACCENT);
            UI.center(g, "Move on screen", cx + 131, y + 6, -1);
            if (in) hits.add(new Hit(cx + 76, y, 110, 20,
                    v -> minecraft.gui.setScreen(new HudEditorScreen(this)), false));
        }
        y += 24;
        // The trailing 24 px covers the button row, so the last buttons can scroll fully into
        // view.
        return (y - (cy - (int) scroll));
    }

    private int row(GuiGraphicsExtractor g, int y, String label, boolean in, int mx, int my, Setting<?> s) {
        // Each row takes 28 px: a 24 px card plus 4 px of spacing.
        int h = 28;
        boolean hov = in && Render2D.inside(mx, my, cx, y, cw - 4, h - 4);
        Render2D.round(g, cx, y, cw - 4, h - 4, 6, hov ? CARD_HOVER : CARD);
        UI.text(g, label, cx + 10, y + 8, TEXT);
        int rx = cx + cw - 16;
        // The knob slides 12 px across the 24 px track as t goes from 0 to 1. The whole row card
        // is the click target.
        if (s instanceof Setting.Bool b) {
            float t = a(b.get());
            int tw = 24, tx = rx - tw;
            Render2D.round(g, tx, y + 6, tw, 12, 6,
                    Render2D.lerpColor(OFF, ACCENT, t));
            Render2D.round(g, tx + 1 + (int) (12 * t), y + 7, 10, 10, 5, -1);
            if (in) hits.add(new Hit(cx, y, cw - 4, h - 4,
                    v -> { b.toggle(); PrideVan.markDirty(); }, false));
        } else if (s instanceof Setting.Slider sl) {
            int tw = 130, tx = rx - tw - 44;
            Render2D.round(g, tx, y + 10, tw, 4, 2, OFF);
            // Fill width comes from the slider fraction and is drawn at least 4 px wide. The 10 px
            // knob is centered on the fill's end.
            int fill = (int) (tw * sl.fraction());
            Render2D.round(g, tx, y + 10, Math.max(fill, 4), 4, 2, ACCENT);
            Render2D.round(g, tx + fill - 5, y + 7, 10, 10, 5, -1);
            String d = sl.display();
            Render2D.round(g, rx - 38, y + 4, 38, 16, 4, CARD_HOVER);
            UI.center(g, d, rx - 19, y + 8, TEXT);
            // The hit extends 4 px past each end of the track and is flagged as a slider so
            // dragging keeps calling it. With tx = 100 and tw = 130, x = 165 gives f = 0.5 and
            // sets the midpoint of min..max. Any x below 100 clamps to min.
            if (in) hits.add(new Hit(tx - 4, y + 2, tw + 8, 20, x -> {
                double f = Math.max(0, Math.min(1, (x - tx) / tw));
                sl.set(sl.min + (sl.max - sl.min) * f);
                PrideVan.markDirty();
            }, true));
        } else if (s instanceof Setting.Action ac) {
            // A locked action shows lockedLabel with a star, is dimmed, and adds no hit.
            boolean locked = ac.locked.getAsBoolean();
            String v = locked ? ac.lockedLabel : ac.label.get();
            // The button is at least 90 px wide and otherwise grows with its label.
            int tw = Math.max(90, UI.w(v) + 20), tx = rx - tw;
            boolean bh = in && !locked && Render2D.inside(mx, my, tx, y + 3, tw, 18);
            Render2D.round(g, tx, y + 3, tw, 18, 5,
                    locked ? OFF : (bh ? 0xFF4A80FF : ACCENT));
            if (locked) UI.icon(g, "star", tx + 6, y + 7, 9, MUTED);
            UI.center(g, v, tx + tw / 2 + (locked ? 5 : 0), y + 8,
                    locked ? MUTED : -1);
            if (in && !locked) hits.add(new Hit(tx, y + 3, tw, 18, x -> ac.run.run(), false));
        } else if (s instanceof Setting.Mode md) {
            String v = md.current();
            int tw = Math.max(90, UI.w(v) + 36), tx = rx - tw;
            Render2D.round(g, tx, y + 4, tw, 16, 5, CARD_HOVER);
            UI.icon(g, "back", tx + 4, y + 7, 10, MUTED);
            // The right arrow is the back icon rotated by pi about a point near the button's right
            // edge.
            g.pose().pushMatrix();
            g.pose().translate(tx + tw - 4, y + 17);
            g.pose().rotate((float) Math.PI);
            UI.icon(g, "back", 0, 0, 10, MUTED);
            g.pose().popMatrix();
            // The value Chroma is drawn in the animated chroma color as its own preview.
            UI.center(g, v, tx + tw / 2, y + 8,
                    "Chroma".equals(v) ? Render2D.chroma(0) : TEXT);
            if (in) hits.add(new Hit(tx, y + 4, tw, 16,
                    x -> { md.cycle(x < tx + tw / 2.0 ? -1 : 1); PrideVan.markDirty(); }, false));
        }
        return y + h;
    }

    // ---- preview stage ----------------------------------------------------

    private void renderStage(GuiGraphicsExtractor g, int mx, int my) {
        // The stage fills the left part of the content rect at full height. It is drawn after the
        // scissor is disabled and does not scroll.
        int sx = cx, sy = cy, sh = ch;
        Render2D.round(g, sx, sy, STAGE_W, sh, 9, CARD);
        Render2D.border(g, sx, sy, STAGE_W, sh, 9, LINE);
        // Floor shadow
        Render2D.round(g, sx + STAGE_W / 2 - 34, sy + sh - 48, 68, 10, 5, 0x50000000);
        // Stored for mouseClicked. Its height excludes the 28 px caption band, so clicks there do
        // not start a spin.
        stage = new int[]{sx, sy, STAGE_W, sh - 28};

        // Model render runs in pixels; convert virtual -> real for the call.
        int s0x = (int) (sx * ui), s0y = (int) ((sy + 6) * ui);
        int s1x = (int) ((sx + STAGE_W) * ui), s1y = (int) ((sy + sh - 34) * ui);
        g.pose().pushMatrix();
        g.pose().scale(1f / ui, 1f / ui);
        preview.render(g, s0x, s0y, s1x, s1y, (sh - 40) * ui * 0.8f,
                (int) (mx * ui), (int) (my * ui));
        g.pose().popMatrix();

        // Captions under the stage, per active equipment.
        // On accessory pages the caption comes from the equipped item of the open type. Tiny Me is
        // not in the catalog, so it is matched by its id instead.
        Accessories.Item acc = tab == Tab.COSMETICS && !"cape".equals(cosType)
                ? Accessories.find(cosType, Cosmetics.equipped().get(cosType)) : null;
        String cap;
        if (tab == Tab.COSMETICS && !"cape".equals(cosType)) {
            cap = acc != null ? acc.name()
                    : "companion".equals(cosType) && "tiny_me".equals(Cosmetics.equipped().companion())
                            ? "Tiny Me" : "None";
        } else if (tab == Tab.COSMETICS) {
            // The cape page names the current cape, or says No cape.
            Cosmetics.Cape c = Cosmetics.current();
            cap = c != null ? c.name() + " Cape" : "No cape";
        } else {
            Emotes.Emote e = selectedEmote;
            cap = e != null ? e.name : "Pick an emote";
        }
        UI.centerBold(g, cap, sx + STAGE_W / 2, sy + sh - 24, TEXT);
        if (tab == Tab.COSMETICS && !"cape".equals(cosType)) {
            UI.center(g, acc != null ? acc.rarity() : "Default",
                    sx + STAGE_W / 2, sy + sh - 13,
                    acc != null ? rarityColor(acc.rarity()) : FAINT);
        } else if (tab == Tab.COSMETICS) {
            Cosmetics.Cape c = Cosmetics.current();
            String sub = c != null ? c.rarity() : "Default";
            UI.center(g, sub, sx + STAGE_W / 2, sy + sh - 13,
                    c != null ? rarityColor(c.rarity()) : FAINT);
        } else {
            // Playing needs both an in-world player and a selected emote. Otherwise a hint
            // explains which one is missing.
            boolean canPlay = minecraft.player != null && selectedEmote != null;
            String sub = canPlay ? "Play in world" :
                    minecraft.player == null ? "Preview  •  join a world to play" : "Click one to preview";
            if (canPlay) {
                int bw = 90, bx = sx + STAGE_W / 2 - bw / 2, by = sy + sh - 14;
                boolean bh = Render2D.inside(mx, my, bx, by - 2, bw, 13);
                UI.center(g, "▶ " + sub, sx + STAGE_W / 2, by,
                        bh ? 0xFFBFDBFE : 0xFF60A5FA);
                // The emote is read before onClose returns to the parent screen and drops the
                // emote preview; then it is played in the world.
                hits.add(new Hit(bx, by - 2, bw, 13, v -> {
                    Emotes.Emote e = selectedEmote;
                    onClose();
                    Emotes.play(e);
                }, false));
            } else {
                UI.center(g, sub, sx + STAGE_W / 2, sy + sh - 13, FAINT);
            }
        }
    }

    // ---- cosmetics tab ----------------------------------------------------

    /** Equipment page to open on when the screen is built. */
    public static String openType = null;
    /**
     * Read from openType once, when the instance is built. Without it the screen opens on the cape
     * page.
     */
    private String cosType = openType != null ? openType : "cape";

    /**
     * Pairs of type id and label, in the order the picker pills appear.
     */
    private static final String[][] COS_TYPES = {
            {"cape", "Capes"}, {"hat", "Hats"}, {"wings", "Wings"},
            {"shoes", "Sneakers"}, {"pet", "Pets"}, {"body", "Bodywear"}, {"companion", "Tiny Me"}
    };

    private int renderCosmetics(GuiGraphicsExtractor g, int mx, int my) {
        int gx = cx + STAGE_W + 10, gw = cw - STAGE_W - 10;
        boolean in = inContent(mx, my);
        int top = cy - (int) scroll;

        // Type picker: equal pills across the page width.
        int segW = (gw - 4 * (COS_TYPES.length - 1)) / COS_TYPES.length;
        for (int i = 0; i < COS_TYPES.length; i++) {
            String[] ct = COS_TYPES[i];
            int x = gx + i * (segW + 4);
            boolean on = ct[0].equals(cosType);
            boolean hv = in && Render2D.inside(mx, my, x, top, segW, 22);
            Render2D.round(g, x, top, segW, 22, 6, on ? ACCENT : (hv ? CARD_HOVER : CARD));
            UI.centerBold(g, ct[1], x + segW / 2, top + 7,
                    on ? -1 : (hv ? TEXT : MUTED));
            // Switching type turns the preview to 160 for capes and wings, -35 for sneakers and
            // -20 otherwise.
            if (in) hits.add(new Hit(x, top, segW, 22, v -> {
                cosType = ct[0];
                scroll = 0;
                scrollTarget = 0;
                preview.yaw = "cape".equals(ct[0]) || "wings".equals(ct[0]) ? 160f
                        : "shoes".equals(ct[0]) ? -35f : -20f;
            }, false));
        }
        int y0 = top + 30;
        // Non-cape pages use the accessory grid, with the 30 px picker height added to its
        // returned height.
        if (!"cape".equals(cosType)) return 30 + renderAccessoryCards(g, mx, my, gx, gw, y0, in);

        // ---- capes ----
        Cosmetics.Cape cur = Cosmetics.current();
        boolean eh = in && Render2D.inside(mx, my, gx, y0, gw, 24);
        Render2D.round(g, gx, y0, gw, 24, 6, eh ? CARD_HOVER : CARD);
        UI.icon(g, "star", gx + 8, y0 + 7, 10, 0xFF93C5FD);
        UI.text(g, "Show cape design on elytra", gx + 24, y0 + 8, TEXT);
        // The elytra toggle uses the same 24 px track and sliding knob as boolean setting rows.
        float t = a(Cosmetics.elytra);
        Render2D.round(g, gx + gw - 32, y0 + 6, 24, 12, 6,
                Render2D.lerpColor(OFF, ACCENT, t));
        Render2D.round(g, gx + gw - 31 + (int) (12 * t), y0 + 7, 10, 10, 5, -1);
        // The toggle is saved to Cosmetics immediately rather than waiting for onClose.
        if (in) hits.add(new Hit(gx, y0, gw, 24,
                v -> { Cosmetics.elytra = !Cosmetics.elytra; Cosmetics.save(); }, false));

        int gap = 7, minW = 74, cardH = 104;
        // Columns need at least 74 px each. With gw = 300 that is (307 / 81) = 3 columns of (300 -
        // 14) / 3 = 95 px.
        int cols = Math.max(1, (gw + gap) / (minW + gap));
        int cardW = (gw - gap * (cols - 1)) / cols;
        List<Cosmetics.Cape> items = new ArrayList<>();
        // The null entry is the None card, which counts as equipped while no cape is current.
        items.add(null);                       // first card: none
        items.addAll(Cosmetics.CAPES);
        int y1 = y0 + 32;
        for (int i = 0; i < items.size(); i++) {
            Cosmetics.Cape c = items.get(i);
            int x = gx + (i % cols) * (cardW + gap), y = y1 + (i / cols) * (cardH + gap);
            // The None card is never locked; other capes are locked when NitroApi.canUse refuses
            // them.
            boolean locked = c != null && !NitroApi.canUse("cape", c.id());
            // A locked cape never shows as equipped, even when its id matches the stored cape.
            boolean equipped = c == null ? cur == null : c.id().equals(Cosmetics.cape) && !locked;
            boolean hov = in && Render2D.inside(mx, my, x, y, cardW, cardH);
            float h = a(hov), on = a(equipped);
            if (y > cy + ch || y + cardH < cy) continue;
            Render2D.round(g, x, y, cardW, cardH, 7,
                    Render2D.lerpColor(CARD, CARD_HOVER, h));
            if (on > 0.01f) Render2D.border(g, x, y, cardW, cardH, 7,
                    Render2D.alpha(ACCENT, on));
            // Cape tile: the cape's front face in miniature.
            int iw = 36, ih = 58;
            int ix = x + cardW / 2 - iw / 2;
            int iy = y + 9 - (int) (h * 2);
            if (c != null) {
                Render2D.shadow(g, ix, iy, iw, ih, 3, 6, 0x78);
                // All UV values scale by c.res(), so a texture k times larger samples the same
                // region at higher detail.
                int k = c.res();
                g.blit(RenderPipelines.GUI_TEXTURED, c.texture(), ix, iy, k, k,
                        iw, ih, 10 * k, 16 * k, 64 * k, 32 * k, locked ? 0x66FFFFFF : -1);
                // Animated capes get a LIVE badge in the top-left corner of the card.
                if (c.animated()) {
                    Render2D.round(g, x + 5, y + 5, 30, 10, 5, 0xCC2F6BFF);
                    UI.text(g, "LIVE", x + 9, y + 6, -1);
                }
                UI.center(g, trim(c.name(), cardW - 8), x + cardW / 2, y + 74,
                        locked ? MUTED : TEXT);
                rarityTag(g, locked ? "Locked" : c.rarity(), x + cardW / 2, y + 86);
            } else {
                Render2D.border(g, ix, iy, iw, ih, 4, 0x26FFFFFF);
                UI.icon(g, "close", ix + iw / 2 - 6, iy + ih / 2 - 6, 12, 0xFF3F4757);
                UI.center(g, "None", x + cardW / 2, y + 74, TEXT);
                UI.center(g, "Default", x + cardW / 2, y + 88, FAINT);
            }
            if (on > 0.01f) {
                Render2D.round(g, x + cardW - 15, y + 5, 10, 10, 5, Render2D.alpha(ACCENT, on));
                UI.icon(g, "star", x + cardW - 13, y + 7, 6, Render2D.alpha(-1, on));
            }
            // Locked cards add no hit, so clicking them does nothing.
            if (in && !locked) hits.add(new Hit(x, y, cardW, cardH, v -> {
                Cosmetics.equip(c == null ? "none" : c.id());
                preview.yaw = 160f;            // turn to show the cape
            }, false));
        }
        int rows = (items.size() + cols - 1) / cols;
        // 30 px for the type picker plus 32 px for the elytra row, followed by the card rows.
        return 30 + 32 + rows * (cardH + gap);
    }

    /** Hat/wings/pet/body/companion grid (companion is "Tiny Me", not from
     *  the accessory catalog). Tiles show the bundled thumbnail when there
     *  is one; hovering lifts them. */
    private int renderAccessoryCards(GuiGraphicsExtractor g, int mx, int my,
                                     int gx, int gw, int y0, boolean in) {
        // Same column rule as the cape grid, with shorter 92 px cards.
        int gap = 7, minW = 74, cardH = 92;
        int cols = Math.max(1, (gw + gap) / (minW + gap));
        int cardW = (gw - gap * (cols - 1)) / cols;
        List<Accessories.Item> items = new ArrayList<>();
        items.add(null);                      // first card: none / off
        // Tiny Me isn't in the accessory catalog; it always shows here so
        // it can be switched back on or off like any other accessory.
        if ("companion".equals(cosType))
            items.add(new Accessories.Item("companion", "tiny_me", "Tiny Me",
                    "Legendary", List.of(), List.of(), false, false, List.of(),
                    null, 1f, null));
        else
            items.addAll(Accessories.CATALOG.getOrDefault(cosType, List.of()));
        // The stored id for this type; the string none means the None card is equipped.
        String current = Cosmetics.equipped().get(cosType);
        // Glyph for tiles that have no thumbnail, chosen per equipment type.
        String icon = switch (cosType) {
            case "hat" -> "user";
            case "wings" -> "star";
            case "pet" -> "mod-totems";
            case "body" -> "hanger";
            case "companion" -> "user";
            default -> "mod-speed";
        };
        for (int i = 0; i < items.size(); i++) {
            Accessories.Item it = items.get(i);
            int x = gx + (i % cols) * (cardW + gap);
            int y = y0 + (i / cols) * (cardH + gap);
            // The None card is never locked; other items are checked against NitroApi.canUse for
            // the open type.
            boolean locked = it != null && !NitroApi.canUse(cosType, it.id());
            boolean equipped = it == null ? "none".equals(current) : it.id().equals(current);
            boolean hov = in && Render2D.inside(mx, my, x, y, cardW, cardH);
            float h = a(hov), on = a(equipped);
            if (y > cy + ch || y + cardH < cy) continue;
            Render2D.round(g, x, y, cardW, cardH, 7,
                    Render2D.lerpColor(CARD, CARD_HOVER, h));
            if (on > 0.01f) Render2D.border(g, x, y, cardW, cardH, 7,
                    Render2D.alpha(ACCENT, on));
            int ts = 52, tx = x + cardW / 2 - ts / 2;
            int ty = y + 5 - (int) (h * 2);
            if (it != null) {
                // A bundled thumbnail is preferred. Otherwise the tile is tinted with the item's
                // color and shows the type glyph.
                Identifier pic = thumb(cosType, it.id());
                // Locked items are dimmed with a translucent tint in both tile styles.
                if (pic != null) {
                    // Pre-rendered preview image.
                    g.blit(RenderPipelines.GUI_TEXTURED, pic, tx, ty, 0, 0,
                            ts, ts, 128, 128, 128, 128, locked ? 0x66FFFFFF : -1);
                } else {
                    // No thumbnail: tinted tile + flat glyph.
                    int c0 = it.color();
                    Render2D.shadow(g, tx, ty, ts, ts, 9, 6, 0x6E);
                    Render2D.round(g, tx, ty, ts, ts, 9, Render2D.alpha(c0, locked ? 0.4f : 1f));
                    Render2D.border(g, tx, ty, ts, ts, 9, 0x33FFFFFF);
                    UI.icon(g, icon, tx + ts / 2 - 7, ty + ts / 2 - 9, 14, 0xCCFFFFFF);
                }
                UI.center(g, trim(it.name(), cardW - 8), x + cardW / 2, y + 60,
                        locked ? MUTED : TEXT);
                rarityTag(g, locked ? "Locked" : it.rarity(), x + cardW / 2, y + 73);
            } else {
                Render2D.border(g, tx, ty, ts, ts, 9, 0x26FFFFFF);
                UI.icon(g, "close", tx + ts / 2 - 6, ty + ts / 2 - 6, 12, 0xFF3F4757);
                UI.center(g, "None", x + cardW / 2, y + 60, TEXT);
                UI.center(g, "Default", x + cardW / 2, y + 74, FAINT);
            }
            if (on > 0.01f) {
                Render2D.round(g, x + cardW - 15, y + 5, 10, 10, 5, Render2D.alpha(ACCENT, on));
                UI.icon(g, "star", x + cardW - 13, y + 7, 6, Render2D.alpha(-1, on));
            }
            // The id is captured now so the click equips exactly the card that was drawn.
            String id = it == null ? "none" : it.id();
            if (in && !locked) hits.add(new Hit(x, y, cardW, cardH,
                    v -> Cosmetics.equip(cosType, id), false));
        }
        int rows = (items.size() + cols - 1) / cols;
        return rows * (cardH + gap);
    }

    /** Bundled thumbnail per accessory, looked up once; ids without one
     *  return null so the tinted glyph tile shows instead. */
    private static final Map<String, Optional<Identifier>> THUMBS = new HashMap<>();

    /**
     * The key is type_id. Both hits and misses are cached as Optional for the life of the static
     * map, so the resource manager is queried once per key.
     */
    private static Identifier thumb(String type, String id) {
        return THUMBS
                .computeIfAbsent(type + "_" + id, k -> {
                    Identifier rid = Identifier.fromNamespaceAndPath("pridevan", "textures/thumbs/" + k + ".png");
                    return Minecraft.getInstance().getResourceManager().getResource(rid).isPresent()
                            ? Optional.of(rid) : Optional.empty();
                })
                .orElse(null);
    }

    /**
     * Locked and Exclusive override rarityColor. The pill background is the text color at 14%
     * alpha, sized to the label plus 5 px on each side.
     */
    private void rarityTag(GuiGraphicsExtractor g, String r, int cx0, int y) {
        int rc = "Locked".equals(r) ? FAINT
                : "Exclusive".equals(r) ? 0xFFF0ABFC : rarityColor(r);
        int rw = UI.w(r);
        Render2D.round(g, cx0 - rw / 2 - 5, y, rw + 10, 12, 6, Render2D.alpha(rc, 0.14f));
        UI.center(g, r, cx0, y + 2, rc);
    }

    /**
     * Unknown rarity names fall back to the default color.
     */
    private static int rarityColor(String r) {
        return switch (r) {
            case "Legendary" -> 0xFFFBBF24;
            case "Epic" -> 0xFFC084FC;
            case "Rare" -> 0xFF60A5FA;
            case "Signature" -> 0xFF5EEAD4;
            default -> 0xFF9CA3AF;
        };
    }

    // ---- emotes tab -------------------------------------------------------

    private int renderEmotes(GuiGraphicsExtractor g, int mx, int my) {
        // The emote grid sits right of the stage and scrolls, while the stage stays fixed.
        int gx = cx + STAGE_W + 10, gw = cw - STAGE_W - 10;
        boolean in = inContent(mx, my);
        int top = cy - (int) scroll;

        // Columns need at least 104 px each, and cards are 34 px tall.
        int gap = 6, minW = 104, cardH = 34;
        int cols = Math.max(1, (gw + gap) / (minW + gap));
        int cardW = (gw - gap * (cols - 1)) / cols;

        int y = top;
        String[] kinds = {"dance", "gesture", "pose"};
        String[] labels = {"DANCES", "GESTURES", "POSES"};
        for (int k = 0; k < kinds.length; k++) {
            List<Emotes.Emote> list = new ArrayList<>();
            // Emotes are grouped by kind in the fixed order dance, gesture, pose. Within a group,
            // the order follows Emotes.usable().
            for (Emotes.Emote e : Emotes.usable()) if (e.kind.equals(kinds[k])) list.add(e);
            // Kinds with no usable emotes take no space at all.
            if (list.isEmpty()) continue;
            // Groups after the first get 4 px extra on top of the 6 px added after each group.
            if (k > 0) y += 4;
            for (int i = 0; i < list.size(); i++) {
                Emotes.Emote e = list.get(i);
                int x = gx + (i % cols) * (cardW + gap), yy = y + (i / cols) * (cardH + gap);
                boolean sel = e == selectedEmote;
                boolean hov = in && Render2D.inside(mx, my, x, yy, cardW, cardH);
                float h = a(hov), on = a(sel);
                Render2D.round(g, x, yy, cardW, cardH, 6, Render2D.lerpColor(
                        Render2D.lerpColor(CARD, CARD_HOVER, h), 0x402F6BFF, on));
                if (on > 0.01f) Render2D.border(g, x, yy, cardW, cardH, 6,
                        Render2D.alpha(ACCENT, on));
                Render2D.round(g, x + 7, yy + 7, 20, 20, 5,
                        Render2D.lerpColor(CARD_HOVER, ACCENT, on));
                // The selected card shows a play icon in place of its kind glyph.
                String icon = sel ? "play" : switch (e.kind) {
                    case "pose" -> "star";
                    case "gesture" -> "user";
                    default -> "dance";
                };
                UI.icon(g, icon, x + 12, yy + 12, 10,
                        Render2D.lerpColor(Render2D.lerpColor(0xFF6E7A90, -1, h), 0xFF93C5FD, on));
                UI.text(g, trim(e.name, cardW - 40), x + 33, yy + 9, TEXT);
                // Labeled Once for one-shot emotes, Short loop when a positive duration is set,
                // and Loops otherwise.
                UI.text(g, e.oneShot() ? "Once" : e.duration > 0 ? "Short loop" : "Loops",
                        x + 33, yy + 20, FAINT);
                // Selecting an emote starts it in the preview and turns the model to face front.
                if (in) hits.add(new Hit(x, yy, cardW, cardH, v -> {
                    selectedEmote = e;
                    Emotes.setPreview(e);
                    preview.yaw = -20f;
                }, false));
            }
            // Advances past this group's rows. For example, 5 emotes in 2 columns take 3 rows, so
            // y moves 3 * 40 + 6 = 126 px.
            y += ((list.size() + cols - 1) / cols) * (cardH + gap) + 6;
        }
        return (y - top);
    }

    /**
     * Drops one character at a time until the text plus two dots fits. It stops at one character,
     * so a very narrow w can still be exceeded.
     */
    private String trim(String s, int w) {
        if (UI.w(s) <= w) return s;
        while (s.length() > 1 && UI.w(s + "..") > w) s = s.substring(0, s.length() - 1);
        return s + "..";
    }

    // ---- input ------------------------------------------------------------

    @Override
    public boolean mouseClicked(MouseButtonEvent e, boolean doubled) {
        // Every click unfocuses search; the search box hit sets it again if that is what was
        // clicked.
        searchFocused = false;
        // Click coordinates are converted to the virtual space the hits were recorded in.
        double x = e.x() / ui, y = e.y() / ui;
        if (e.button() != 1) return false;
        // Walks backwards so the region drawn last, and therefore on top, handles the click.
        for (int i = hits.size() - 1; i >= 0; i--) {
            Hit h = hits.get(i);
            if (Render2D.inside(x, y, h.x, h.y, h.w, h.h)) {
                h.click.accept(x);
                // Slider hits also become the drag target, so moving the mouse keeps setting the
                // value.
                if (h.slider) dragging = h;
                return true;
            }
        }
        // A click on the stage that missed every hit starts rotating the preview, on every tab
        // except mods.
        if (tab != Tab.MODS && stage != null
                && Render2D.inside(x, y, stage[0], stage[1], stage[2], stage[3])) {
            preview.mouseDown(x, y, stage[0], stage[1], stage[0] + stage[2], stage[1] + stage[3]);
            return true;
        }
        return false;
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent e, double dx, double dy) {
        // A slider drag takes priority over spinning the preview.
        if (dragging != null) {
            dragging.click.accept(e.x() / ui);
            return true;
        }
        // Only horizontal movement is passed on to the preview.
        if (preview.dragging()) {
            preview.mouseDrag(e.x() / ui);
            return true;
        }
        return super.mouseDragged(e, dx, dy);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent e) {
        // Any button release ends both a slider drag and a preview spin.
        dragging = null;
        preview.mouseUp();
        return super.mouseReleased(e);
    }

    public boolean mouseScrolled(double x, double y, double h, double v) {
        // A positive v scrolls up. Each notch moves the target 30 virtual px, clamped against the
        // previous frame's maxScroll.
        scrollTarget = Math.max(0, Math.min(maxScroll, scrollTarget - v * 30));
        return true;
    }

    public boolean charTyped(CharacterEvent e) {
        // On the mods tab, typing any allowed character focuses search even if it was not focused,
        // appends to the query, and leaves a settings page. The query stops growing at 32
        // characters.
        if (tab == Tab.MODS && e.isAllowedChatCharacter() && query.length() < 32) {
            searchFocused = true;
            query += e.codepointAsString();
            settingsFor = null;
            scrollTarget = 0;
            return true;
        }
        return false;
    }

    @Override
    public boolean keyPressed(KeyEvent e) {
        if (searchFocused && e.key() == 42) {     // backspace
            if (!query.isEmpty()) query = query.substring(0, query.length() - 1);
            return true;
        }
        if (searchFocused && e.key() == 41) {     // escape clears search only
            searchFocused = false;
            query = "";
            return true;
        }
        if (e.key() == 41 && settingsFor != null) { // escape backs out of settings
            settingsFor = null;
            return true;
        }
        if (e.key() == 229) {          // right shift closes
            onClose();
            return true;
        }
        // Any other key, including escape with neither search nor a settings page active, goes to
        // the default Screen handling.
        return super.keyPressed(e);
    }

    @Override
    public void onClose() {
        // Saves the config and drops the emote preview before showing the parent screen.
        Config.save();
        Emotes.setPreview(null);
        minecraft.gui.setScreen(parent);
    }

    /**
     * Returning false keeps a singleplayer world running behind the menu.
     */
    @Override
    public boolean isPauseScreen() { return false; }
}
