/*
 * Holds every module of the mod. init creates them once, before Config.load restores their state;
 * ALL is the mod menu's order and HUD the HUD modules in drawing order (later ones on top). The
 * named fields give other code (mixins, the tick handler, the menu) the modules it reads directly.
 * tick runs each enabled module's onTick once per client tick.
 */
package net.pridevan.module;

import java.util.ArrayList;
import java.util.List;

import net.pridevan.modules.ClickCounter;
import net.pridevan.modules.FeatureModules;
import net.pridevan.modules.FpsBoost;
import net.pridevan.modules.FriendsModule;
import net.pridevan.modules.HudModules;
import net.pridevan.sky.SkyModule;

public final class ModuleManager {
    private ModuleManager() {}

    public static final List<Module> ALL = new ArrayList<>();
    public static final List<HudModule> HUD = new ArrayList<>();

    public static FriendsModule FRIENDS;
    public static FpsBoost FPS_BOOST;
    public static SkyModule SKY;
    public static FeatureModules.Zoom ZOOM;
    public static FeatureModules.NoFireOverlay LOW_FIRE;
    public static FeatureModules.Fullbright FULLBRIGHT;
    public static FeatureModules.NoHurtCam NO_HURT_CAM;
    public static FeatureModules.Perspective PERSPECTIVE;

    public static void init() {
        FPS_BOOST = add(new FpsBoost());
        add(new HudModules.Fps());
        add(new HudModules.Cps());
        add(new HudModules.Keystrokes());
        add(new HudModules.Coords());
        add(new FeatureModules.ToggleSprint());
        add(new HudModules.Ping());
        add(new HudModules.Clock());
        add(new HudModules.Armor());
        add(new HudModules.Potions());
        add(new HudModules.Speed());
        add(new HudModules.Memory());
        add(new HudModules.Server());
        add(new HudModules.Day());
        add(new HudModules.Totems());
        ZOOM = add(new FeatureModules.Zoom());
        FULLBRIGHT = add(new FeatureModules.Fullbright());
        NO_HURT_CAM = add(new FeatureModules.NoHurtCam());
        LOW_FIRE = add(new FeatureModules.NoFireOverlay());
        SKY = add(new SkyModule());
        PERSPECTIVE = add(new FeatureModules.Perspective());
        FRIENDS = add(new FriendsModule());
    }

    private static <M extends Module> M add(M m) {
        ALL.add(m);
        if (m instanceof HudModule h) HUD.add(h);
        return m;
    }

    public static void tick() {
        ClickCounter.tick();
        for (Module m : ALL) {
            if (m.isEnabled()) m.onTick();
        }
    }

    /** Puts every HUD module back at its default place (on whole GUI pixels) and scale 1. */
    public static void defaultLayout(int guiW, int guiH) {
        for (HudModule m : HUD) {
            m.setScreenPos((int) Math.round(m.defaultX * guiW), (int) Math.round(m.defaultY * guiH), guiW, guiH);
            m.scale.reset();
        }
    }
}
