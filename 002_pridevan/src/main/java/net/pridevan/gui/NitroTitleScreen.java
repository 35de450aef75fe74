/*
 * Draws a custom main menu every frame: a logo, a stack of navigation buttons, a quit button, a
 * top-right row of tools with an account capsule, an optional rail of partner servers on the left,
 * and a footer link to the vanilla title screen. Each clickable element adds a Hit rectangle to a
 * list that is cleared at the start of every render, and mouseClicked checks that list from last
 * to first. Hover animation takes slots from a fixed array in draw order through hov, so the draw
 * order must stay the same from frame to frame. A one-time intro overlay plays after the first
 * init and takes all clicks until it ends.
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

public class NitroTitleScreen extends Screen {

    /**
     * Set to true only by the footer link, just before the vanilla TitleScreen is opened.
     */
    public static boolean showVanilla = false;

    static final int TEXT = 0xFFFFFFFF;
    static final int SOFT = 0xFFE6ECF5;
    static final int MUTED = 0xFFB4BED0;

    /**
     * A clickable rectangle recorded while drawing; its action runs when a left click lands inside
     * it.
     */
    private record Hit(int x, int y, int w, int h, Runnable action) {}
    private final List<Hit> hits = new ArrayList<>();

    /**
     * Holds one eased hover value per interactive element, indexed by the order in which elements
     * are drawn in a frame, so a slot keeps its value across frames only while that order is
     * unchanged.
     */
    private final float[] hover = new float[48];
    /**
     * Time of construction; entry animations are timed from here when no intro plays.
     */
    private final long opened = System.currentTimeMillis();

    /**
     * Static, so only the first init in the process starts the intro; later instances keep
     * introStart at -1 and never show it.
     */
    private static boolean introPlayed = false;
    private long introStart = -1L;
    private long introEnd = 0L;

    private Supplier<PlayerSkin> skin;

    public NitroTitleScreen() {
        super(Component.literal("Nitro Client"));
    }

    @Override
    protected void init() {
        // init also runs again on resize, and this guard keeps the intro from restarting then.
        if (!introPlayed) {
            introPlayed = true;
            introStart = System.currentTimeMillis();
            introEnd = introStart + 2300L;
        }
        // Fetched again on every init; render reads it through skin.get() when no custom cosmetic
        // texture exists.
        this.skin = PlayerPreview.accountSkin();
        NitroApi.refresh(false);
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mx, int my, float delta) {
        // Falls back to the vanilla panorama when Background.draw returns false, then darkens the
        // whole screen and adds gradients at the top edge and over the bottom third.
        if (!Background.draw(g, width, height)) extractPanorama(g, delta);
        g.fill(0, 0, width, height, 0x1A050912);
        g.fillGradient(0, 0, width, 46, 0x55050912, 0x00050912);
        g.fillGradient(0, height - height / 3, width, height, 0x00050912, 0x80050912);
    }

    /**
     * Returns entry progress from 0 to 1 for element i with a cubic ease-out. When the intro runs,
     * the timeline starts 450 ms before it ends so the menu fades in under its tail, but never
     * earlier than construction. Each index waits 40 ms more and then takes 420 ms. Example
     * without intro: i = 2 at 290 ms gives t = (290 - 80) / 420 = 0.5, so the result is 1 - 0.125
     * = 0.875.
     */
    private float appear(int i) {
        long from = introStart >= 0 ? Math.max(opened, introEnd - 450L) : opened;
        float t = (System.currentTimeMillis() - from - i * 40L) / 420f;
        t = Math.max(0f, Math.min(1f, t));
        return 1f - (1f - t) * (1f - t) * (1f - t);
    }

    /**
     * Next free hover slot; reset to 0 at the start of each render so hov hands out slots from the
     * start again.
     */
    private int hi;

    // Each call takes the next hover slot of this frame and eases it toward the hover state.
    private float hov(boolean on) {
        int i = hi++;
        hover[i] = Render2D.ease(hover[i], on ? 1f : 0f, 0.28f);
        return hover[i];
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float delta) {
        super.extractRenderState(g, mx, my, delta);
        // Clears last frame's rectangles so clicks only hit what was drawn this frame.
        hits.clear();
        hi = 0;

        // Screens shorter than 300 px get smaller buttons, gaps, logo and text.
        boolean compact = height < 300;
        int cx = width / 2;

        int W = compact ? 146 : 172;
        int bh = compact ? 18 : 23;
        int gap = compact ? 3 : 6;
        int logoS = compact ? 18 : 26;
        float ws = compact ? 1.2f : 1.7f;

        // Parallel to acts by index; each entry is an icon key and a label.
        String[][] items = {
                {"user", "Singleplayer"},
                {"globe", "Multiplayer"},
                {"realms", "Realms"},
                {"hanger", "Cosmetics"},
                {"grid", "Mods"},
        };
        Runnable[] acts = {
                () -> minecraft.setScreen(new SelectWorldScreen(this)),
                () -> minecraft.setScreen(new JoinMultiplayerScreen(this)),
                () -> minecraft.setScreen(new RealmsMainScreen(this)),
                () -> minecraft.setScreen(new ModMenuScreen(this, ModMenuScreen.Tab.COSMETICS)),
                () -> minecraft.setScreen(new ModMenuScreen(this)),
        };

        // Example when not compact: 5 * 23 + 4 * 6 = 139, and blockH = 26 + 22 + 139 + 22 + 23 =
        // 232.
        int stackH = items.length * bh + (items.length - 1) * gap;
        int quitGap = compact ? 8 : 22;
        int logoGap = compact ? 10 : 22;
        int blockH = logoS + logoGap + stackH + quitGap + bh;
        // The block is centered and sits at least 44 px (30 compact) from the top, then it is
        // clamped so it ends 26 px above the bottom and starts at least 4 px down. Example with
        // height 480: (480 - 232) / 2 - 6 = 118, and min(118, 222) keeps 118.
        int top = Math.max(compact ? 30 : 44, (height - blockH) / 2 - (compact ? 0 : 6));
        top = Math.max(4, Math.min(top, height - 26 - blockH));

        float la = appear(0);
        int wNitro = (int) (UI.wh("NITRO") * ws);
        int wClient = (int) (UI.wh("CLIENT") * ws);
        int sp = (int) (3f * ws);
        int lgap = compact ? 7 : 10;
        int lw = logoS + lgap + wNitro + sp + wClient;
        int lx = cx - lw / 2;
        // The logo slides down by up to 6 px and settles as la reaches 1.
        int ly = top + (int) ((1f - la) * 6f);
        UI.icon(g, "logo", lx, ly, logoS, Render2D.alpha(TEXT, la));
        // Centers the scaled text height (9 px times ws) on the logo icon, plus 1 px.
        int ty = ly + (logoS - (int) (9f * ws)) / 2 + 1;
        UI.head(g, "NITRO", lx + logoS + lgap, ty, ws, Render2D.alpha(TEXT, la));
        UI.head(g, "CLIENT", lx + logoS + lgap + wNitro + sp, ty, ws, Render2D.alpha(BLUE_TEXT, la));

        int x = cx - W / 2;
        int y = top + logoS + logoGap;
        float ts = compact ? 0.95f : 1.0f;
        for (int i = 0; i < items.length; i++) {
            // The first entry gets style 1 (highlighted) and the rest style 0; each appears one 40
            // ms step after the one above.
            menuButton(g, x, y, W, bh, items[i][0], items[i][1], i == 0 ? 1 : 0, ts, appear(1 + i), mx, my, acts[i]);
            y += bh + gap;
        }

        // Replaces the last gap added in the loop with quitGap.
        y += quitGap - gap;
        int qw = (int) (W * 0.72f);
        menuButton(g, cx - qw / 2, y, qw, bh, null, "QUIT GAME", 2, ts * 1.05f, appear(8), mx, my,
                () -> minecraft.stop());

        float ta = appear(2);
        int th = 22, tgap = 5, tyy = 12;
        int tx = width - 12;

        String[][] tools = {
                {"layout", "HUD editor"},
                {"folder", "Game folder"},
                {"world", "Installed mods"},
                {"gear", "Options"},
        };
        Runnable[] toolActs = {
                () -> minecraft.setScreen(new HudEditorScreen(this)),
                () -> Compat.openFolder(minecraft.gameDirectory),
                () -> {
                    Screen s = modListScreen();
                    if (s != null) minecraft.setScreen(s);
                },
                () -> minecraft.setScreen(new OptionsScreen(this, minecraft.options, false)),
        };
        // Tools are laid out right to left from 12 px inside the right edge, so the loop runs
        // backwards to keep the listed order from left to right. Index 2 is skipped when
        // modListScreen returns null, and that check builds a screen reflectively on every frame.
        for (int i = tools.length - 1; i >= 0; i--) {
            if (i == 2 && modListScreen() == null) continue;
            tx -= th;
            tool(g, tx, tyy, th, tools[i][0], tools[i][1], ta, mx, my, toolActs[i]);
            tx -= tgap;
        }

        String name = minecraft.getUser().getName();
        // Capsule width is the bold name width plus 36 px, room for the 16 px face and padding; it
        // sits left of the tools.
        int pw = UI.wb(name) + 36;
        tx -= pw;
        boolean pho = Render2D.inside(mx, my, tx, tyy, pw, th);
        capsule(g, tx, tyy, pw, th, 5, BTN, hov(pho), ta);
        // A custom cosmetic skin texture, when present, takes the place of the account skin for
        // the face.
        Identifier custom = Cosmetics.localSkinTexture();
        if (custom != null) {
            PlayerFaceExtractor.extractRenderState(g, custom, tx + 4, tyy + 3, 16, true, false, 0xFFFFFFFF);
        } else {
            PlayerFaceExtractor.extractRenderState(g, skin.get(), tx + 4, tyy + 3, 16);
        }
        UI.bold(g, name, tx + 26, tyy + 7, Render2D.alpha(TEXT, ta));
        int fx = tx;
        hits.add(new Hit(fx, tyy, pw, th,
                () -> minecraft.setScreen(new ModMenuScreen(this, ModMenuScreen.Tab.COSMETICS))));
        if (pho) tooltip(g, "Cosmetics", fx + pw / 2, tyy + th + 6);

        List<NitroApi.Partner> partners = NitroApi.partners();
        // The rail is drawn only when there are partners.
        if (!partners.isEmpty()) partnerRail(g, partners, appear(3), mx, my);

        // Footer text is measured as one string and centered; only the "Vanilla menu" part gets a
        // hit box, 12 px tall from 2 px above the text.
        String ver = "Nitro Client  \u00b7  \u00a9 Mojang AB  \u00b7  ";
        String vanilla = "Vanilla menu";
        int vw = UI.w(vanilla);
        int total = UI.w(ver) + vw;
        int fx0 = cx - total / 2;
        int fy = height - 14;
        UI.text(g, ver, fx0, fy, 0x8CFFFFFF);
        int vx = fx0 + UI.w(ver);
        boolean vh = Render2D.inside(mx, my, vx, fy - 2, vw, 12);
        UI.text(g, vanilla, vx, fy, vh ? TEXT : 0xB3FFFFFF);
        hits.add(new Hit(vx, fy - 2, vw, 12, () -> {
            showVanilla = true;
            minecraft.setScreen(new TitleScreen());
        }));

        // Drawn last so it covers everything; it receives the elapsed time in seconds.
        if (introRunning()) GameIntro.draw(g, width, height, (System.currentTimeMillis() - introStart) / 1000f);
    }

    static final int PANEL = 0xCC0A101C;
    static final int BLUE = 0xFF2F6BFF;
    static final int BLUE_HI = 0xFF4A80FF;
    static final int BLUE_TEXT = 0xFF8FB3FF;
    static final int BTN = 0x990A0F19;
    static final int BTN_HOVER = 0xC0182133;
    static final int QUIT_FILL = 0x803A0E14;
    static final int QUIT_TEXT = 0xFFFF5D5D;
    private static final int GLASS_TIP = 0xEE0A101C;

    /**
     * Style 1 is the primary fill, 2 the quit colors and anything else the plain button. The
     * button is drawn sliding up by up to 8 px while it appears, but its Hit uses the final y.
     */
    private void menuButton(GuiGraphicsExtractor g, int x, int y, int w, int h, String icon, String label,
            int style, float scale, float a, int mx, int my, Runnable action) {
        boolean on = Render2D.inside(mx, my, x, y, w, h);
        float hv = hov(on);
        int by = y + (int) ((1f - a) * 8f);
        int fill = switch (style) {
            case 1 -> Render2D.lerpColor(0xD92F6BFF, 0xF04A80FF, hv);
            case 2 -> Render2D.lerpColor(QUIT_FILL, 0xC0521219, hv);
            default -> Render2D.lerpColor(BTN, BTN_HOVER, hv);
        };
        capsule(g, x, by, w, h, 5, fill, hv, a);
        int col = Render2D.alpha(style == 2 ? QUIT_TEXT : style == 1 ? TEXT
                : Render2D.lerpColor(SOFT, TEXT, hv), a);
        int iconS = icon == null ? 0 : (int) (9f * scale);
        int iconGap = icon == null ? 0 : 7;
        int tw = (int) (UI.wb(label) * scale);
        // Centers icon, gap and label as one group; with no icon, both iconS and iconGap are 0.
        int ix = x + (w - iconS - iconGap - tw) / 2;
        if (icon != null) UI.icon(g, icon, ix, by + (h - iconS) / 2, iconS, col);
        UI.scaled(g, UI.b(label), ix + iconS + iconGap, by + (int) ((h - 8f * scale) / 2f) + 1, scale, col);
        hits.add(new Hit(x, y, w, h, action));
    }

    private static void capsule(GuiGraphicsExtractor g, int x, int y, int w, int h, int r, int fill, float hover, float a) {
        // Nothing is drawn while fully transparent. The shadow is offset 2 px down with blur
        // capped at 8 or half the height, and border alpha grows from 0.07 to 0.19 with hover.
        if (a <= 0f) return;
        Render2D.shadow(g, x, y + 2, w, h, r, Math.min(8, h / 2), (int) (55 * a));
        Render2D.round(g, x, y, w, h, r, Render2D.alpha(fill, a));
        Render2D.border(g, x, y, w, h, r, Render2D.alpha(TEXT, (0.07f + 0.12f * hover) * a));
    }

    /**
     * Draws a square icon button with an 11 px centered icon and a tooltip below it while hovered.
     */
    private void tool(GuiGraphicsExtractor g, int x, int y, int s, String icon, String label, float a, int mx, int my, Runnable action) {
        boolean h = Render2D.inside(mx, my, x, y, s, s);
        float hv = hov(h);
        capsule(g, x, y, s, s, 5, Render2D.lerpColor(BTN, BTN_HOVER, hv), hv, a);
        UI.icon(g, icon, x + (s - 11) / 2, y + (s - 11) / 2, 11, Render2D.alpha(Render2D.lerpColor(SOFT, TEXT, hv), a));
        hits.add(new Hit(x, y, s, s, action));
        if (h) tooltip(g, label, x + s / 2, y + s + 6);
    }

    private void partnerRail(GuiGraphicsExtractor g, List<NitroApi.Partner> list, float a, int mx, int my) {
        int s = 22, gap = 8, pad = 6;
        // Shows as many icons as fit in the height minus 80, but at least one. Example: height 480
        // gives 400 / 30 = 13.
        int shown = Math.min(list.size(), Math.max(1, (height - 80) / (s + gap)));
        int rh = shown * s + (shown - 1) * gap + pad * 2;
        int rw = s + pad * 2;
        // rx runs from -rw to 0 as a goes from 0 to 1, so the rail slides in from the left edge;
        // the panel reaches 6 px further left to hide its rounded left corners.
        int rx = (int) ((a - 1f) * rw), ry = (height - rh) / 2;
        Render2D.round(g, rx - 6, ry, rw + 6, rh, 6, Render2D.alpha(BTN, a));
        Render2D.border(g, rx - 6, ry, rw + 6, rh, 6, Render2D.alpha(0x14FFFFFF, a));
        int y = ry + pad;
        for (int i = 0; i < shown; i++) {
            NitroApi.Partner pt = list.get(i);
            int x = rx + pad;
            boolean on = Render2D.inside(mx, my, x, y, s, s);
            float hv = hov(on);
            if (hv > 0.01f) Render2D.round(g, x - 2, y - 2, s + 4, s + 4, 6, Render2D.alpha(0x26FFFFFF, hv * a));
            Identifier icon = NitroApi.icon(pt);
            if (icon != null) {
                g.blit(RenderPipelines.GUI_TEXTURED, icon, x, y, 0f, 0f, s, s, s, s, s, s, Render2D.alpha(0xFFFFFFFF, a));
            } else {
                // Without an icon texture it draws a colored square with the name's first letter,
                // which needs a non-empty name.
                Render2D.round(g, x, y, s, s, 5, Render2D.alpha(pt.color(), a));
                UI.centerBold(g, pt.name().substring(0, 1).toUpperCase(), x + s / 2, y + (s - 8) / 2 + 1, Render2D.alpha(TEXT, a));
            }
            hits.add(new Hit(x, y, s, s, () -> join(pt.name(), pt.address())));
            if (on) {
                // A count of 0 or more is shown with grouping separators, -2 reads as offline, and
                // any other negative value shows the address.
                String label = pt.online() >= 0
                        ? pt.name() + ", " + String.format("%,d", pt.online()) + " playing"
                        : pt.online() == -2 ? pt.name() + ", offline right now" : pt.name() + ", " + pt.address();
                int w = UI.w(label) + 14, tx = x + s + 12, tyy = y + (s - 15) / 2;
                capsule(g, tx, tyy, w, 15, 5, GLASS_TIP, 0, 1);
                UI.text(g, label, tx + 7, tyy + 4, TEXT);
            }
            y += s + gap;
        }
    }

    private void tooltip(GuiGraphicsExtractor g, String s, int cx, int y) {
        int w = UI.w(s) + 14;
        // Keeps the tooltip at least 4 px inside both screen edges.
        int x = Math.max(4, Math.min(width - w - 4, cx - w / 2));
        capsule(g, x, y, w, 15, 5, GLASS_TIP, 0, 1);
        UI.text(g, s, x + 7, y + 4, TEXT);
    }

    // Mod Menu is optional, so its screen is created reflectively; null when it isn't installed.
    private Screen modListScreen() {
        try {
            Class<?> c = Class.forName("com.terraformersmc.modmenu.gui.ModsScreen");
            return (Screen) c.getConstructor(Screen.class).newInstance(this);
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Connects directly to the partner as a throwaway ServerData of type OTHER.
     */
    private void join(String name, String address) {
        ConnectScreen.startConnecting(this, minecraft, ServerAddress.parseString(address),
                new ServerData(name, address, ServerData.Type.OTHER), false, null);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent e, boolean doubled) {
        // A click during the intro leaves it at most 500 ms to run, and moves introStart so that
        // GameIntro.draw jumps to its final 500 ms. Example: a click at 300 ms gives introEnd =
        // now + 500 and introStart = now - 1800, so the next frame passes 1.8 s; appear follows
        // the new introEnd.
        if (introRunning()) {
            introEnd = Math.min(introEnd, System.currentTimeMillis() + 500L);
            introStart = introEnd - 2300L;
            return true;
        }
        // Only the left button reaches the hit list.
        if (e.button() != 1) return false;
        // Goes from last to first so the element drawn last wins where rectangles overlap.
        for (int i = hits.size() - 1; i >= 0; i--) {
            Hit h = hits.get(i);
            if (Render2D.inside(e.x(), e.y(), h.x, h.y, h.w, h.h)) {
                h.action.run();
                return true;
            }
        }
        return super.mouseClicked(e, doubled);
    }

    private boolean introRunning() {
        return introStart >= 0 && System.currentTimeMillis() < introEnd;
    }

    @Override
    public boolean shouldCloseOnEsc() {
        // Escape does not close the main menu.
        return false;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
