/*
 * Defines several small client feature modules. Each one is a nested Module subclass that declares
 * its settings through add() and passes its id, name, description and category to the base
 * constructor. Perspective and Zoom keep state across ticks in onTick, and other code reads it
 * through public accessors. ToggleSprint holds keys down every tick and draws a status line on the
 * HUD.
 */
package net.pridevan.modules;

import net.minecraft.client.CameraType;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.pridevan.PrideVan;
import net.pridevan.module.HudModule;
import net.pridevan.module.Module;
import net.pridevan.module.Setting;

public final class FeatureModules {
    private FeatureModules() {}

    public static class Fullbright extends Module {
        public Fullbright() {
            super("fullbright", "Fullbright", "See clearly in caves and at night.",
                  Module.Category.VISUAL, "SUN", false);
        }
    }

    public static class NoHurtCam extends Module {
        public NoHurtCam() {
            super("nohurtcam", "No Hurt Cam", "Removes the screen shake when you take damage.",
                  Module.Category.PVP, "NHC", true);
        }
    }

    public static class NoFireOverlay extends Module {
        /**
         * Ranges from 0 to 0.50 in steps of 0.05, with a default of 0.30; the fire overlay
         * renderer reads it as a downward offset.
         */
        public final Setting.Slider height = add(new Setting.Slider("height", "Fire offset", 0.30, 0.0, 0.50, 0.05, ""));
        public NoFireOverlay() {
            super("lowfire", "Low Fire", "Lowers the burning overlay so you can see.",
                  Module.Category.PVP, "FIRE", true);
        }
    }

    public static class Perspective extends Module {
        /**
         * Index 0 is Hold and 1 is Toggle, which is the order onTick tests.
         */
        public final Setting.Mode mode = add(new Setting.Mode("mode", "Activation", 0, "Hold", "Toggle"));
        public final Setting.Bool invert = add(new Setting.Bool("invert", "Invert pitch", false));

        private boolean active;
        /**
         * These are the free-look camera angles, kept apart from the player's own rotation and
         * seeded from it when the view starts.
         */
        private float yaw, pitch;
        /**
         * Holds the camera type from before activation so stop() can restore it; it is null while
         * inactive.
         */
        private CameraType before;

        public Perspective() {
            super("perspective", "Perspective",
                  "Hold Left Alt to look around yourself in third person. Your character keeps facing the same way.",
                  Module.Category.UTILITY, "360", true);
        }

        public boolean active() { return active; }
        public float yaw() { return yaw; }
        public float pitch() { return pitch; }

        @Override
        public void onTick() {
            boolean want;
            if (mode.get() == 0) {
                // Hold mode: drain queued presses, follow the key state
                while (PrideVan.perspectiveKey.consumeClick()) { }
                want = PrideVan.perspectiveKey.isDown();
            } else {
                want = active;
                while (PrideVan.perspectiveKey.consumeClick()) want = !want;
            }
            // Having no player always forces the view off; an open screen does so only in Hold
            // mode, so a toggled view survives menus.
            if (mc.player == null || (mc.screen != null && mode.get() == 0)) want = false;

            if (want && !active) start();
            else if (!want && active) stop();
        }

        @Override
        public void onDisable() { if (active) stop(); }

        private void start() {
            before = mc.options.getCameraType();
            yaw = mc.player.getYRot();
            pitch = mc.player.getXRot();
            mc.options.setCameraType(CameraType.THIRD_PERSON_BACK);
            active = true;
        }

        private void stop() {
            active = false;
            if (before != null) mc.options.setCameraType(before);
            before = null;
        }

        public void turn(double dx, double dy) {
            yaw += (float) dx * 0.15f;
            pitch += (float) dy * 0.15f * (invert.get() ? -1 : 1);
            // Each input unit moves the view by 0.15 degrees, so dx=10 adds 1.5 to yaw; pitch is
            // then clamped to between -90 and 90.
            pitch = Math.max(-90f, Math.min(90f, pitch));
        }
    }

    public static class Zoom extends Module {
        public final Setting.Slider level = add(new Setting.Slider("level", "Zoom level", 4.0, 1.5, 15.0, 0.5, "x"));
        public final Setting.Bool smooth = add(new Setting.Bool("smooth", "Smooth zoom", true));
        public final Setting.Bool cinematic = add(new Setting.Bool("cinematic", "Cinematic camera", false));
        public final Setting.Bool scroll = add(new Setting.Bool("scroll", "Scroll to adjust", true));

        /**
         * current is the zoom factor in effect and target is where it is heading. scrollLevel is
         * the zoom for the current hold; it is -1 until the first zoom starts.
         */
        private double current = 1.0, target = 1.0, scrollLevel = -1;
        private boolean wasZooming, prevSmooth;

        public Zoom() {
            super("zoom", "Zoom", "Hold C to zoom in like a spyglass.", Module.Category.UTILITY, "ZOOM", true);
        }

        public boolean zooming() {
            return isEnabled() && mc.screen == null && PrideVan.zoomKey.isDown();
        }

        @Override
        public void onTick() {
            boolean z = zooming();
            // When a zoom starts, the scroll level resets to the slider value, so scroll changes
            // last only for one hold; the player's smooth-camera choice is saved first.
            if (z && !wasZooming) {
                scrollLevel = level.get();
                prevSmooth = mc.options.smoothCamera;
                if (cinematic.get()) mc.options.smoothCamera = true;
            }
            // The saved smooth-camera value is restored only when cinematic is on, since only then
            // was it changed.
            if (!z && wasZooming && cinematic.get()) mc.options.smoothCamera = prevSmooth;
            wasZooming = z;
            target = z ? scrollLevel : 1.0;
        }

        public boolean onScroll(double amount) {
            if (zooming() && scroll.get()) {
                // Each notch multiplies or divides by 1.15, so 4 becomes 4.6 and then 5.29,
                // clamped to between 1.5 and 30. Returning true makes the mouse hook cancel
                // vanilla scrolling.
                scrollLevel = Math.max(1.5, Math.min(30.0, scrollLevel * (amount > 0 ? 1.15 : 1 / 1.15)));
                return true;
            }
            return false;
        }

        public float divisor() {
            // With smoothing, each call moves a quarter of the remaining gap; zooming from 1 to 4
            // gives 1.75, then 2.3125.
            if (smooth.get()) current += (target - current) * 0.25;
            else current = target;
            // Snapping to exactly 1 ends the slow approach, so the view returns to no zoom at all.
            if (Math.abs(current - 1.0) < 0.001) current = 1.0;
            return (float) current;
        }

        /**
         * This is the inverse of the current zoom, so mouse sensitivity falls as zoom rises: 0.25
         * at 4x.
         */
        public double sensitivityFactor() { return 1.0 / current; }
    }

    public static class ToggleSprint extends HudModule {
        final Setting.Bool sneak = add(new Setting.Bool("sneak", "Toggle sneak too", false));
        private boolean sneaking;

        public ToggleSprint() {
            super("togglesprint", "Toggle Sprint",
                  "Always sprint without holding the key. Shows status on the HUD.",
                  "RUN", true, 0.005, 0.15);
        }

        @Override
        public void onTick() {
            if (mc.player == null) return;
            // The sprint key is held down on every tick while a player exists; onDisable releases
            // it.
            mc.options.keySprint.setDown(true);
            if (sneak.get()) {
                while (PrideVan.sneakToggle.consumeClick()) mc.options.keyShift.setDown(sneaking = !sneaking);
                if (sneaking) mc.options.keyShift.setDown(true);
            }
        }

        @Override
        public void onDisable() {
            mc.options.keySprint.setDown(false);
            if (sneaking) { mc.options.keyShift.setDown(false); sneaking = false; }
        }

        @Override
        public void render(GuiGraphicsExtractor g, boolean preview) {
            // The label shows the sneaking text whenever toggled sneak is active, and otherwise
            // the sprinting text.
            line(g, sneaking ? "[Sneaking (Toggled)]" : "[Sprinting (Toggled)]");
        }
    }
}
