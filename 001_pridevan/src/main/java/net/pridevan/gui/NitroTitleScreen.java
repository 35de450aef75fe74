/*
 * Draws the main menu every frame: logo, five menu buttons and Quit, top-right tool tiles, a
 * profile pill, an optional partner rail on the left, and a footer with a link to the vanilla
 * menu. While drawing, each clickable element appends a Hit rectangle to a list that is rebuilt
 * every frame, and mouseClicked walks that list to run the action under the cursor. Hover easing
 * uses the hover array through a counter that resets each frame, so elements must be drawn in the
 * same order every frame to keep their slots. A static flag lets the intro overlay play only once
 * per process, and the entrance fades are timed from the moment the intro ends.
 */
package net.pridevan.gui;

import com.mojang.realmsclient.RealmsMainScreen;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.PlayerFaceExtractor;
import net.minecraft.client.gui.screens.ConnectScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.multiplayer.JoinMultiplayerScreen;
import net.minecraft.client.gui.screens.options.OptionsScreen;
import net.minecraft.client.gui.screens.worldselection.SelectWorldScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.resolver.ServerAddress;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.PlayerSkin;
import net.pridevan.api.NitroApi;
import net.pridevan.compat.Compat;
import net.pridevan.cosmetics.Cosmetics;

/**
 * The main menu: logo, menu buttons, profile pill, partner rail and a small tools row.
 */
public class NitroTitleScreen extends Screen {

    /** Set when the player asks for the vanilla menu. */
    public static boolean showVanilla = false;

    static final int TEXT = 0xFFFFFFFF;
    static final int SOFT = 0xFFE6ECF5;
    static final int MUTED = 0xFFB4BED0;

    /**
     * A clickable rectangle in screen pixels plus its action, recorded while drawing and tested in
     * mouseClicked.
     */
    private record Hit(int x, int y, int w, int h, Runnable action) {}

    /**
     * Cleared at the start of each render, so a click is tested against the rectangles of the last
     * frame drawn; before the first frame it is empty and clicks fall through to super.
     */
    private final List<Hit> hits = new ArrayList<>();
    /** Hover ease per slot, indexed in draw order. */
    private final float[] hover = new float[48];
    /**
     * Creation time of this screen, the base for the entrance fades when no intro is playing.
     */
    private final long opened = System.currentTimeMillis();
    /**
     * Static, so only the first init in the process starts the intro; later instances keep
     * introStart at -1.
     */
    private static boolean introPlayed = false;
    private long introStart = -1;
    private long introEnd = 0;
    private Supplier<PlayerSkin> skin;
    /**
     * Next free slot in hover; reset to 0 every frame and advanced by each hov call.
     */
    private int hi;

    static final int PANEL = 0xCC0A101C;
    static final int BLUE = 0xFF2F6BFF, BLUE_HI = 0xFF4A80FF;
    static final int BLUE_TEXT = 0xFF8FB3FF;
    static final int BTN = 0x990A0F19, BTN_HOVER = 0xC0182133;
    static final int QUIT_FILL = 0x803A0E14, QUIT_TEXT = 0xFFFF5D5D;
    private static final int GLASS_TIP = 0xEE0A101C;

    public NitroTitleScreen() { super(Component.literal("Nitro Client")); }

    @Override
    protected void init() {
        if (!introPlayed) {
            introPlayed = true;
            introStart = System.currentTimeMillis();
            // The intro length of 2300 ms is also used to rebuild introStart when a click skips
            // the intro.
            introEnd = introStart + 2300L;
        }
        // Kept as a supplier and read every frame for the profile face when there is no custom
        // skin texture.
        this.skin = PlayerPreview.accountSkin();

        // Refresh partner data.
        NitroApi.refresh(false);
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mx, int my, float delta) {
        // When Background.draw returns false, the panorama is drawn instead.
        if (!Background.draw(g, width, height)) extractPanorama(g, delta);
        // Dark wash plus top and bottom gradients.
        g.fill(0, 0, width, height, 0x1A050912);
        g.fillGradient(0, 0, width, 46, 0x55050912, 0x00050912);                          // lift under top bar
        g.fillGradient(0, height - height / 3, width, height, 0x00050912, 0x80050912);    // bottom fade-out
    }

    /** 0→1 entrance ease for menu item i. */
    private float appear(int i) {
        // After the intro we start the menu fading in near its end.
        long from = introStart >= 0 ? Math.max(opened, introEnd - 450) : opened;
        // Items start 40 ms apart, each fading over 420 ms; after an intro the stagger begins 450
        // ms before the intro ends, but never before the screen opened. For i=3 at 330 ms after
        // that start, t = (330-120)/420 = 0.5.
        float t = (System.currentTimeMillis() - from - i * 40L) / 420f;
        t = Math.max(0, Math.min(1, t));
        // Cubic ease-out: t=0.5 gives 1-0.125 = 0.875.
        return 1 - (1 - t) * (1 - t) * (1 - t);
    }

    /**
     * Each call takes the next of the 48 slots, so a slot belongs to the element drawn at that
     * position in the frame.
     */
    private float hov(boolean on) {
        int i = hi++;
        // The previous eased value, the 0/1 target and 0.28 go to Render2D.ease, and the result is
        // stored so it carries over to the next frame.
        hover[i] = Render2D.ease(hover[i], on ? 1f : 0f, 0.28f);
        return hover[i];
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float delta) {
        // Called first so the menu is drawn over whatever the base screen draws.
        super.extractRenderState(g, mx, my, delta);
        hits.clear();
        // Restarting the slot counter here keeps each element on the same hover slot every frame.
        hi = 0;

        // Compact layout for short windows.
        boolean compact = height < 300;
        int cx = width / 2;
        int W = compact ? 146 : 172;
        int bh = compact ? 18 : 23;
        int gap = compact ? 3 : 6;
        int logoS = compact ? 18 : 26;
        float ws = compact ? 1.20f : 1.70f;

        // Icon + label per row; the action runs on click.
        String[][] items = {
                {"user", "Singleplayer"}, {"globe", "Multiplayer"}, {"realms", "Realms"},
                {"hanger", "Cosmetics"}, {"grid", "Mods"}};
        Runnable[] acts = {
                () -> minecraft.gui.setScreen(new SelectWorldScreen(this)),
                () -> minecraft.gui.setScreen(new JoinMultiplayerScreen(this)),
                // vanilla Realms main
                () -> minecraft.gui.setScreen(new RealmsMainScreen(this)),
                // our mod menu, opened on the Cosmetics tab
                () -> minecraft.gui.setScreen(new ModMenuScreen(this, ModMenuScreen.Tab.COSMETICS)),
                () -> minecraft.gui.setScreen(new ModMenuScreen(this))};

        // Full layout: 5*23 + 4*6 = 139 px; compact: 5*18 + 4*3 = 102 px.
        int stackH = items.length * bh + (items.length - 1) * gap;
        // Smaller gap above Quit in the compact layout.
        int quitGap = compact ? 8 : 22;
        // The whole clump centers as one block; the logo glides down to meet it.
        int logoGap = compact ? 10 : 22;
        // Full layout: 26 + 22 + 139 + 22 + 23 = 232 px for logo, gap, stack, Quit gap and Quit.
        int blockH = logoS + logoGap + stackH + quitGap + bh;
        // Center the block, keeping it clear of the top and of the footer.
        int top = Math.max(compact ? 30 : 44, (height - blockH) / 2 - (compact ? 0 : 6));
        // The footer clamp wins over the top floor. At height 400: (400-232)/2-6 = 78, above 44,
        // below 400-26-232 = 142, so top = 78. Compact at height 250: blockH 156, (250-156)/2 =
        // 47, kept.
        top = Math.max(4, Math.min(top, height - 26 - blockH));

        // ── centered logo ──
        float la = appear(0);
        // Heading widths scaled by ws so the logo row can be centered as one line.
        int wNitro = (int) (UI.wh("NITRO") * ws), wClient = (int) (UI.wh("CLIENT") * ws);
        int sp = (int) (3 * ws);
        int lgap = compact ? 7 : 10;
        int lw = logoS + lgap + wNitro + sp + wClient;
        int lx = cx - lw / 2;
        // The logo drops 6 px into place as la goes from 0 to 1.
        int ly = top + (int) ((1f - la) * 6);
        UI.icon(g, "logo", lx, ly, logoS, Render2D.alpha(TEXT, la));
        // Centers heading text about 9*ws px tall within the logo height.
        int ty = ly + (logoS - (int) (9 * ws)) / 2 + 1;
        UI.head(g, "NITRO", lx + logoS + lgap, ty, ws, Render2D.alpha(TEXT, la));
        UI.head(g, "CLIENT", lx + logoS + lgap + wNitro + sp, ty, ws, Render2D.alpha(BLUE_TEXT, la));
        // menu — one clean centered set: SINGLEPLAYER is the primary, the rest light, QUIT red.
        int x = cx - W / 2;
        int y = top + logoS + logoGap;
        float ts = compact ? 0.95f : 1.0f;   // slightly smaller labels when compact
        for (int i = 0; i < items.length; i++) {
            // Only the first row uses the primary style; rows take fade slots 1 to 5.
            menuButton(g, x, y, W, bh, items[i][0], items[i][1], i == 0 ? 1 : 0, ts, appear(1 + i), mx, my, acts[i]);
            y += bh + gap;
        }
        // Quit, narrower and red.
        y += quitGap - gap;   // gap above QUIT GAME
        // Quit is 72% of the button width: 172*0.72 truncates to 123.
        int qw = (int) (W * 0.72f);
        // Fade slot 8 makes Quit appear after the five rows.
        menuButton(g, cx - qw / 2, y, qw, bh, null, "QUIT GAME", 2, ts * 1.05f, appear(8), mx, my,
                () -> minecraft.stop());

        // ── tools in the top-right ── (HUD editor · open folder · mods · options)
        float ta = appear(2);
        int th = 22, tgap = 5, tyy = 12;
        // tx is a right edge that moves left as tiles are placed.
        int tx = width - 12;
        String[][] tools = {
                {"layout", "HUD editor"}, {"folder", "Game folder"}, {"world", "Installed mods"}, {"gear", "Options"}};
        Runnable[] toolActs = {
                () -> minecraft.gui.setScreen(new HudEditorScreen(this)),
                () -> Compat.openFolder(minecraft.gameDirectory),
                // Installed mods = Mod Menu's mod-list screen, when present.
                () -> { Screen s = modListScreen(); if (s != null) minecraft.gui.setScreen(s); },
                () -> minecraft.gui.setScreen(new OptionsScreen(this, minecraft.options))};
        // Skip the "Installed mods" tile when no mod-list screen exists.
        for (int i = tools.length - 1; i >= 0; i--) {
            // This check builds a new mod-list screen by reflection on every frame; when it
            // returns null, the tile is left out and no gap is reserved.
            if (i == 2 && modListScreen() == null) continue;
            tx -= th;
            // Tiles are laid from the last entry backward, so Options ends up rightmost.
            tool(g, tx, tyy, th, tools[i][0], tools[i][1], ta, mx, my, toolActs[i]);
            tx -= tgap;
        }
        // profile pill next to the tools
        String name = minecraft.getUser().getName();
        // 4 px padding, a 16 px face and a 6 px gap come before the name at +26, which leaves 10
        // px after it.
        int pw = UI.wb(name) + 36;
        // tx already includes the trailing tool gap, so the pill sits just left of the leftmost
        // tile.
        tx -= pw;
        boolean pho = Render2D.inside(mx, my, tx, tyy, pw, th);
        capsule(g, tx, tyy, pw, th, 5, BTN, hov(pho), ta);
        Identifier custom = Cosmetics.localSkinTexture();
        // A custom cosmetics texture is drawn in place of the account skin when one is available.
        if (custom != null) {
            PlayerFaceExtractor.extractRenderState(g, custom, tx + 4, tyy + 3, 16, true,
                    false, 0xFFFFFFFF);
        } else {
            PlayerFaceExtractor.extractRenderState(g, skin.get(), tx + 4, tyy + 3, 16);
        }
        UI.bold(g, name, tx + 26, tyy + 7, Render2D.alpha(TEXT, ta));
        // The whole pill opens the Cosmetics tab; hovering shows a tooltip.
        int fx = tx;
        hits.add(new Hit(fx, tyy, pw, th,
                () -> minecraft.gui.setScreen(new ModMenuScreen(this, ModMenuScreen.Tab.COSMETICS))));
        if (pho) tooltip(g, "Cosmetics", fx + pw / 2, tyy + th + 6);

        // ── partners rail (left) ──
        List<NitroApi.Partner> partners = NitroApi.partners();
        // The rail and its hover slots are only used when the partner list is non-empty.
        if (!partners.isEmpty()) partnerRail(g, partners, appear(3), mx, my);

        // ── bottom: credit + vanilla menu link ──
        String ver = "Nitro Client  ·  © Mojang AB  ·  ";
        String vanilla = "Vanilla menu";
        int vw = UI.w(vanilla);
        int total = UI.w(ver) + vw;
        // Credit and link are measured together so the whole footer line is centered.
        int fx0 = cx - total / 2, fy = height - 14;
        UI.text(g, ver, fx0, fy, 0x8CFFFFFF);   // soft
        int vx = fx0 + UI.w(ver);
        // The link hit box starts 2 px above the text and is 12 px tall.
        boolean vh = Render2D.inside(mx, my, vx, fy - 2, vw, 12);
        UI.text(g, vanilla, vx, fy, vh ? TEXT : 0xB3FFFFFF);
        // showVanilla is set before the vanilla TitleScreen is opened.
        hits.add(new Hit(vx, fy - 2, vw, 12, () -> { showVanilla = true; minecraft.gui.setScreen(new TitleScreen()); }));

        // intro overlay, layered on top while it plays.
        if (introRunning()) GameIntro.draw(g, width, height, (System.currentTimeMillis() - introStart) / 1000f);
    }

    /** Menu button: {@code style} 0=plain · 1=blue primary · 2=quiet red. */
    private void menuButton(GuiGraphicsExtractor g, int x, int y, int w, int h, String icon, String label, int style,
                            float scale, float a, int mx, int my, Runnable action) {
        // Hover and the hit box use the resting y; only the drawing is shifted by the entrance
        // slide.
        boolean on = Render2D.inside(mx, my, x, y, w, h);
        float hv = hov(on);
        // The button rises 8 px into place as its fade completes.
        int by = y + (int) ((1f - a) * 8);
        int fill = switch (style) {
            // Style 1 blends between two blues; style 2 blends between two reds; anything else
            // uses the plain button fills.
            case 1 -> Render2D.lerpColor(0xD92F6BFF, 0xF04A80FF, hv);
            case 2 -> Render2D.lerpColor(QUIT_FILL, 0xC0521819, hv);   // quit stays red
            default -> Render2D.lerpColor(BTN, BTN_HOVER, hv);
        };
        capsule(g, x, by, w, h, 5, fill, hv, a);
        // Quit text stays red, primary stays white, and plain labels brighten from SOFT to TEXT on
        // hover.
        int col = Render2D.alpha(style == 2 ? QUIT_TEXT : style == 1 ? TEXT : Render2D.lerpColor(SOFT, TEXT, hv), a);
        int iconS = icon == null ? 0 : (int) (9 * scale);
        int iconGap = icon == null ? 0 : 7;
        int tw = (int) (UI.wb(label) * scale);
        // Icon, gap and label are centered as one group: with a 9 px icon, 7 px gap and 60 px
        // label in 172 px, ix = x + 48.
        int ix = x + (w - iconS - iconGap - tw) / 2;
        if (icon != null) UI.icon(g, icon, ix, by + (h - iconS) / 2, iconS, col);
        UI.scaled(g, UI.b(label), ix + iconS + iconGap, by + (int) ((h - 8f * scale) / 2) + 1, scale, col);
        hits.add(new Hit(x, y, w, h, action));
    }

    /** Pill button. */
    private static void capsule(GuiGraphicsExtractor g, int x, int y, int w, int h, int r, int fill, float hover, float a) {
        // Nothing is drawn while fully transparent, which also skips the shadow before the fade
        // starts.
        if (a <= 0) return;
        // The shadow sits 2 px lower, with a blur of at most 8 px and alpha up to 55 at full fade.
        Render2D.shadow(g, x, y + 2, w, h, r, Math.min(8, h / 2), (int) (55 * a));
        Render2D.round(g, x, y, w, h, r, Render2D.alpha(fill, a));
        // Border alpha rises from 0.07 to 0.19 with hover.
        Render2D.border(g, x, y, w, h, r, Render2D.alpha(TEXT, (0.07f + 0.12f * hover) * a));
    }

    /** Small square tool button with a mono icon. */
    private void tool(GuiGraphicsExtractor g, int x, int y, int s, String icon, String label, float a, int mx, int my, Runnable action) {
        boolean h = Render2D.inside(mx, my, x, y, s, s);
        float hv = hov(h);
        capsule(g, x, y, s, s, 5, Render2D.lerpColor(BTN, BTN_HOVER, hv), hv, a);
        // The 11 px icon is centered in the tile: (22-11)/2 = 5 px inset.
        UI.icon(g, icon, x + (s - 11) / 2, y + (s - 11) / 2, 11, Render2D.alpha(Render2D.lerpColor(SOFT, TEXT, hv), a));
        hits.add(new Hit(x, y, s, s, action));
        if (h) tooltip(g, label, x + s / 2, y + s + 6);
    }

    /** Partner rail: as many 22px icons as fit, slid in from off-screen left by the entrance ease;
     *  hover highlights and shows a tooltip; click joins. */
    private void partnerRail(GuiGraphicsExtractor g, List<NitroApi.Partner> list, float a, int mx, int my) {
        int s = 22, gap = 8, pad = 6;
        // At least one icon is shown; at height 400, (400-80)/30 = 10 icons fit.
        int shown = Math.min(list.size(), Math.max(1, (height - 80) / (s + gap)));
        // For three partners: 3*22 + 2*8 + 12 = 94 px.
        int rh = shown * s + (shown - 1) * gap + pad * 2;
        int rw = s + pad * 2;
        // At a=0, rx = -34 and the rail is fully off-screen; at a=1 it is at 0.
        int rx = (int) ((a - 1f) * rw);                  // glides on from off-screen
        int ry = (height - rh) / 2;
        // The panel extends 6 px left of rx so its left rounded corners fall off-screen.
        Render2D.round(g, rx - 6, ry, rw + 6, rh, 6, Render2D.alpha(BTN, a));
        Render2D.border(g, rx - 6, ry, rw + 6, rh, 6, Render2D.alpha(0x14FFFFFF, a));
        int y = ry + pad;
        for (int i = 0; i < shown; i++) {
            NitroApi.Partner pt = list.get(i);
            int x = rx + pad;
            boolean on = Render2D.inside(mx, my, x, y, s, s);
            float hv = hov(on);
            // The highlight is drawn only once the eased hover passes 0.01.
            if (hv > 0.01f) Render2D.round(g, x - 2, y - 2, s + 4, s + 4, 6, Render2D.alpha(0x26FFFFFF, hv * a));
            Identifier icon = NitroApi.icon(pt);
            if (icon != null) {
                g.blit(RenderPipelines.GUI_TEXTURED, icon,
                        x, y, 0f, 0f, s, s, s, s, s, s, Render2D.alpha(0xFFFFFFFF, a));
            } else {
                // No icon: tinted tile with the partner's initial.
                Render2D.round(g, x, y, s, s, 5, Render2D.alpha(pt.color(), a));
                // The fallback tile shows the first character of the name, upper-cased.
                UI.centerBold(g, pt.name().substring(0, 1).toUpperCase(), x + s / 2, y + (s - 8) / 2 + 1, Render2D.alpha(TEXT, a));
            }
            // Each icon is added as a hit that connects to that partner's address.
            hits.add(new Hit(x, y, s, s, () -> join(pt.name(), pt.address())));
            if (on) {
                // online() >= 0 is a player count, -2 means offline; otherwise show the address.
                String label = pt.online() >= 0
                        ? pt.name() + ", " + String.format("%,d", pt.online()) + " playing"
                        : pt.online() == -2 ? pt.name() + ", offline right now"
                        : pt.name() + ", " + pt.address();
                // The label pill sits 12 px right of the icon and is vertically centered on it.
                int w = UI.w(label) + 14, tx = x + s + 12, tyy = y + (s - 15) / 2;
                capsule(g, tx, tyy, w, 15, 5, GLASS_TIP, 0, 1f);
                UI.text(g, label, tx + 7, tyy + 4, TEXT);
            }
            y += s + gap;
        }
    }

    private void tooltip(GuiGraphicsExtractor g, String s, int cx, int y) {
        int w = UI.w(s) + 14;
        // Centered on cx but clamped to 4 px from both screen edges.
        int x = Math.max(4, Math.min(width - w - 4, cx - w / 2));
        capsule(g, x, y, w, 15, 5, GLASS_TIP, 0, 1f);
        UI.text(g, s, x + 7, y + 4, TEXT);
    }

    /** Mod Menu's mod-list screen, looked up by reflection; null when Mod Menu is not installed. */
    private Screen modListScreen() {
        try {
            // Any failure, such as a missing class or constructor, is caught and turns into null.
            Class<?> c = Class.forName("com.terraformersmc.modmenu.gui.ModsScreen");
            return (Screen) c.getConstructor(Screen.class).newInstance(this);
        } catch (Throwable t) { return null; }
    }

    private void join(String name, String address) {
        // Connects through the vanilla connect screen with ServerData of type OTHER built from the
        // partner name and address.
        ConnectScreen.startConnecting(this, minecraft,
                ServerAddress.parseString(address),
                new ServerData(name, address,
                        ServerData.Type.OTHER), false, null);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent e, boolean doubled) {
        // While the intro plays, every click is consumed and only shortens it.
        if (introRunning()) {
            // Click skips the intro, leaving at most ~500ms of it.
            introEnd = Math.min(introEnd, System.currentTimeMillis() + 500);
            // With 1500 ms left, introEnd becomes now+500 and introStart moves back so the overlay
            // jumps to 1.8 s; with 200 ms left, Math.min keeps the original end.
            introStart = introEnd - 2300L;
            return true;
        }
        // Only the left button triggers hits.
        if (e.button() != 1) return false;
        // Walks newest first, so an element added later in the frame wins where rectangles
        // overlap.
        for (int i = hits.size() - 1; i >= 0; i--) {
            Hit h = hits.get(i);
            if (Render2D.inside(e.x(), e.y(), h.x, h.y, h.w, h.h)) { h.action.run(); return true; }
        }
        return super.mouseClicked(e, doubled);
    }

    /** True while the intro is still playing. */
    private boolean introRunning() { return introStart >= 0 && System.currentTimeMillis() < introEnd; }

    /**
     * Escape does not close the main menu.
     */
    @Override
    public boolean shouldCloseOnEsc() { return false; }

    /**
     * Opening this menu does not pause the game.
     */
    @Override
    public boolean isPauseScreen() { return false; }
}
