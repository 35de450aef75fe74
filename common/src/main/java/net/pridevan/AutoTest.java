/*
 * Drives the client through a scripted run, one call per client tick: tick dispatches on a static
 * phase counter, and each phase either waits for a condition or counts ticks and fires screenshots
 * and state changes at fixed tick numbers. Phase 0 waits for the Nitro title screen, phase 1 steps
 * through the menu screens, phase 2 waits for the test world to load, and phase 3 works through
 * cosmetics, emotes, sky themes and a frame-rate benchmark before stopping the client. next is the
 * only way phases advance, and it always resets the tick counter, so each phase's tick numbers
 * count from that phase's own start. Phases past 3 fall to the empty default branch and do
 * nothing.
 */
package net.pridevan;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.screens.AccessibilityOnboardingScreen;
import net.minecraft.client.gui.screens.PauseScreen;
import net.pridevan.compat.Compat;
import net.pridevan.cosmetics.Cosmetics;
import net.pridevan.cosmetics.Emotes;
import net.pridevan.friends.Friends;
import net.pridevan.gui.EmoteWheelScreen;
import net.pridevan.gui.FriendsScreen;
import net.pridevan.gui.HudEditorScreen;
import net.pridevan.gui.ModMenuScreen;
import net.pridevan.gui.NitroTitleScreen;
import net.pridevan.module.ModuleManager;
import net.pridevan.sky.CustomSky;

/**
 * Self-test driver. Walks the whole client in a fixed timeline, taking a
 * screenshot at each step and quitting when done, so UI changes can be checked
 * without poking the window by hand.
 * Only runs when the client is launched with {@code -Dnitro.autotest=true}.
 */
final class AutoTest {
    private AutoTest() {
    }

    /**
     * Current step of the run, kept for the whole process. Values 0 through 3 are handled, and
     * anything higher makes tick a no-op.
     */
    private static int phase = 0;
    /**
     * Ticks counted within the current phase. Phase 2, the menu timeline and the world timeline
     * all use it, and next resets it to 0.
     */
    private static int ticks = 0;

    /**
     * The system property is read on every call. Without it, this returns before touching any
     * state, and phase stays 0.
     */
    static void tick(Minecraft mc) {
        if (!Boolean.getBoolean("nitro.autotest")) {
            return;
        }
        switch (phase) {
            case 0 -> {
                // Skip vanilla's "use accessibility features?" prompt, then go to
                // our title screen.
                if (mc.getOverlay() == null && mc.screen instanceof AccessibilityOnboardingScreen) {
                    // Clearing the onboarding flag and replacing the screen directly skips the
                    // prompt. The check that getOverlay is null waits until any loading overlay is
                    // gone first.
                    mc.options.onboardAccessibility = false;
                    mc.setScreen(new NitroTitleScreen());
                }
                // Advances only once the Nitro title screen is current and no overlay is showing,
                // which may take several ticks.
                if (mc.screen instanceof NitroTitleScreen && mc.getOverlay() == null) {
                    next();
                }
            }
            case 1 -> menus(mc);
            // Phase 2 keeps the game from pausing on lost focus and closes the pause screen if one
            // appears. ticks is incremented only after the player, level and no-screen checks
            // pass, because of short-circuiting, so the phase needs more than 100 ticks in which
            // all three hold.
            case 2 -> {
                // Let the world come up before screenshots.
                mc.options.pauseOnLostFocus = false;
                if (mc.player != null && mc.level != null && mc.screen instanceof PauseScreen) {
                    mc.setScreen(null);
                }
                if (mc.player != null && mc.level != null && mc.screen == null && ++ticks > 100) {
                    next();
                }
            }
            case 3 -> world(mc);
            default -> {
            }
        }
    }

    /**
     * Moves to the following phase and restarts the per-phase count at 0, so the next timeline's
     * first call sees tick 1.
     */
    private static void next() {
        phase++;
        ticks = 0;
    }

    /**
     * Menu timeline. ticks is pre-incremented, so the first call sees 1, and each case fires
     * exactly once at its tick number. Each screen opens and then gets a gap of about 20 to 25
     * ticks before its screenshot. Ticks that match no case do nothing.
     */
    private static void menus(Minecraft mc) {
        switch (++ticks) {
            case 8 -> shot(mc, "nitro-intro-a.png");
            case 21 -> shot(mc, "nitro-intro-b.png");
            case 34 -> shot(mc, "nitro-intro-c.png");
            case 50 -> shot(mc, "nitro-title.png");

            // Passes the current title screen as the parent, whereas the later menu screens here
            // are opened with a null parent.
            case 55 -> mc.setScreen(new ModMenuScreen(mc.screen));
            case 80 -> shot(mc, "nitro-menu.png");

            case 85 -> {
                Cosmetics.cape = "aurora";
                mc.setScreen(new ModMenuScreen(null, ModMenuScreen.Tab.COSMETICS));
            }
            case 110 -> shot(mc, "nitro-cosmetics.png");

            case 115 -> {
                mc.setScreen(new ModMenuScreen(null, ModMenuScreen.Tab.EMOTES));
                // find falls back to the first entry of Emotes.ALL when no id matches.
                Emotes.setPreview(find("floss"));
            }
            case 140 -> shot(mc, "nitro-emotes.png");

            case 145 -> mc.setScreen(new HudEditorScreen(null));
            case 165 -> shot(mc, "nitro-hud-editor.png");

            case 166 -> {
                Friends.demo();
                mc.setScreen(new FriendsScreen(null));
            }
            case 190 -> shot(mc, "nitro-friends.png");
            case 192 -> {
                // openNext is set before the new FriendsScreen is constructed, so the value is
                // already in place when that screen is created.
                FriendsScreen.openNext("g_1");
                mc.setScreen(new FriendsScreen(null));
            }
            case 216 -> shot(mc, "nitro-friends-chat.png");

            // Clears the emote preview, returns to the title screen and starts a flat world whose
            // name includes the current time in milliseconds, so repeated runs get distinct names.
            // next then hands over to phase 2, which waits for that world.
            case 220 -> {
                Emotes.setPreview(null);
                mc.setScreen(new NitroTitleScreen());
                Compat.createFlatTestWorld(mc, "nitro-test-" + System.currentTimeMillis());
                next();
            }
        }
    }

    /**
     * Unlike menus, this uses a chain of independent ifs on a post-incremented counter. Every
     * check runs on each tick, several actions could share a tick number, and the run ends at 360
     * with mc.stop.
     */
    private static void world(Minecraft mc) {
        ticks++;
        if (ticks == 1) {
            Compat.setHideGui(false);
            // Runs once, at tick 1. Each emote is started about 12 to 18 ticks before its
            // screenshot: groove at 1 with shots at 18 and 27, then floss at 30 with a shot at 44.
            Emotes.play(find("groove"));
        }
        if (ticks == 18) shot(mc, "nitro-dance-groove.png");
        if (ticks == 27) shot(mc, "nitro-dance-groove2.png");
        if (ticks == 30) Emotes.play(find("floss"));
        if (ticks == 44) shot(mc, "nitro-dance-floss.png");
        if (ticks == 50) Emotes.play(find("twirl"));
        if (ticks == 62) shot(mc, "nitro-dance-twirl.png");
        if (ticks == 66) Emotes.play(find("dab"));
        if (ticks == 84) shot(mc, "nitro-dance-dab.png");

        if (ticks == 90) {
            // Stops the emote, sets a cosmetic loadout and moves to a third-person camera behind
            // the player, so the model is in view for the following shots.
            Emotes.stop();
            Cosmetics.wings = "demon";
            Cosmetics.hat = "none";
            Cosmetics.pet = "wyvern";
            Cosmetics.body = "flamehands";
            mc.options.setCameraType(CameraType.THIRD_PERSON_BACK);
        }
        if (ticks == 103) shot(mc, "nitro-wings-a.png");
        if (ticks == 106) { Cosmetics.pet = "bee"; Cosmetics.body = "rocketpack"; Cosmetics.wings = "none"; }
        if (ticks == 109) shot(mc, "nitro-pet-bee.png");
        if (ticks == 110) {
            shot(mc, "nitro-cape-back.png");
        }

        if (ticks == 111) {
            Cosmetics.pet = "none"; Cosmetics.body = "none";
            Cosmetics.cape = "plasma";
            Cosmetics.wings = "angelwings";
            // Holding forward and sprint makes the player run for the cape and wings shots. Both
            // keys stay held until tick 130 releases them.
            mc.options.keyUp.setDown(true);
            mc.options.keySprint.setDown(true);
        }
        if (ticks == 122) shot(mc, "nitro-cape-run-a.png");
        if (ticks == 125) shot(mc, "nitro-cape-run-b.png");
        if (ticks == 126) mc.options.setCameraType(CameraType.THIRD_PERSON_FRONT);
        if (ticks == 129) shot(mc, "nitro-cape-run-front.png");
        if (ticks == 130) {
            mc.options.keyUp.setDown(false);
            mc.options.keySprint.setDown(false);
            mc.options.setCameraType(CameraType.THIRD_PERSON_BACK);
            Cosmetics.wings = "demon";
        }
        if (ticks == 138) shot(mc, "nitro-wings-still-a.png");
        if (ticks == 141) {
            Cosmetics.wings = "crystalwings";
            mc.options.setCameraType(CameraType.THIRD_PERSON_FRONT);
        }
        if (ticks == 145) shot(mc, "nitro-cape-still.png");
        if (ticks == 146) {
            Cosmetics.wings = "none";
            mc.options.setCameraType(CameraType.THIRD_PERSON_BACK);
        }
        // Switches to first person, then sets openType before the cosmetics screen is constructed
        // so that construction sees it.
        if (ticks == 150) { mc.options.setCameraType(CameraType.FIRST_PERSON); ModMenuScreen.openType = "wings"; mc.setScreen(new ModMenuScreen(null, ModMenuScreen.Tab.COSMETICS)); }
        if (ticks == 170) shot(mc, "nitro-cosmetics-ingame.png");
        if (ticks == 175) mc.setScreen(new EmoteWheelScreen(true));
        if (ticks == 185) shot(mc, "nitro-wheel.png");
        if (ticks == 190) {
            mc.setScreen(null);
        }
        if (ticks == 191) shot(mc, "nitro-hud.png");

        // Sky themes, then a generated "NITRO" image as the custom sky.
        if (ticks == 192) {
            // Each sky step sets a theme index and the player's pitch and yaw, and the screenshot
            // follows 4 to 5 ticks later. The null checks keep the rotations from running without
            // a player.
            ModuleManager.SKY.setEnabled(true);
            ModuleManager.SKY.theme.set(0); // sunset
            if (mc.player != null) { mc.player.setXRot(-12.0f); mc.player.setYRot(15.0f); }
        }
        if (ticks == 197) shot(mc, "nitro-sky-sunset.png");
        if (ticks == 198) ModuleManager.SKY.theme.set(3); // aurora
        if (ticks == 202) shot(mc, "nitro-sky-aurora.png");
        if (ticks == 203) {
            ModuleManager.SKY.theme.set(5); // blood moon
            if (mc.player != null) { mc.player.setYRot(-129.0f); mc.player.setXRot(-16.0f); }
        }
        if (ticks == 207) shot(mc, "nitro-sky-bloodmoon.png");
        if (ticks == 208) {
            ModuleManager.SKY.theme.set(4); // clear
            if (mc.player != null) { mc.player.setXRot(-40.0f); mc.player.setYRot(-80.0f); }
        }
        if (ticks == 212) shot(mc, "nitro-sky-clear.png");
        if (ticks == 213) {
            // Simulate an imported image: paint a gradient, a sun and NITRO and write
            // it to the custom sky file.
            try {
                // Draws a 1600 by 900 image with a top-to-bottom gradient, a filled circle and
                // white text. Any failure in drawing, creating the folder or writing is caught and
                // logged as a warning, and the theme is switched to custom afterwards either way.
                BufferedImage im = new BufferedImage(1600, 900, BufferedImage.TYPE_INT_RGB);
                Graphics2D gg = im.createGraphics();
                gg.setPaint(new GradientPaint(0, 0, new Color(0x1B2A6B), 0, 900, new Color(0xFF8A3D)));
                gg.fillRect(0, 0, 1600, 900);
                gg.setColor(new Color(0xFFF3C4));
                gg.fillOval(300, 520, 160, 160);
                gg.setColor(Color.WHITE);
                gg.setFont(gg.getFont().deriveFont(120f));
                gg.drawString("NITRO", 700, 400);
                gg.dispose();
                Path f = CustomSky.customFile();
                // createDirectories makes any missing parent folders and does nothing if they
                // exist, so the write has a folder to go into on the first run.
                Files.createDirectories(f.getParent());
                javax.imageio.ImageIO.write(im, "png", f.toFile());
            } catch (Exception e) {
                PrideVan.LOG.warn("test sky: {}", e.toString());
            }
            ModuleManager.SKY.theme.set(6); // custom
            if (mc.player != null) { mc.player.setXRot(-15.0f); mc.player.setYRot(180.0f); }
        }
        if (ticks == 220) shot(mc, "nitro-sky-custom.png");
        // openSettings is a static handoff. It is set just before this ModMenuScreen is
        // constructed and cleared right after, so only this construction sees it.
        if (ticks == 221) { ModMenuScreen.openSettings = ModuleManager.SKY; mc.setScreen(new ModMenuScreen(mc.screen)); ModMenuScreen.openSettings = null; }
        if (ticks == 235) shot(mc, "nitro-mods-sky.png");
        if (ticks == 238) {
            // Uncap the frame rate for the benchmark.
            mc.setScreen(null);
            ModuleManager.SKY.setEnabled(false);
            mc.options.enableVsync().set(false);
            mc.options.framerateLimit().set(260);
            if (mc.player != null) { mc.player.setXRot(10.0f); mc.player.setYRot(0.0f); }
        }
        // Logs fps at 260, 280, 300, 320 and 340. The first three are labelled nitro-on and the
        // last two nitro-off, because the label switches at 310. The reading at 300 is logged
        // before benchOff is set later in the same tick.
        if (ticks >= 260 && ticks < 360 && ticks % 20 == 0) {
            // Frame rate with the Nitro HUD drawn, then with it switched off as a control.
            PrideVan.LOG.info("[bench] {} fps {}", ticks < 310 ? "nitro-on" : "nitro-off", mc.getFps());
        }
        // From this tick, PrideVan.renderHud returns at once.
        if (ticks == 300) PrideVan.benchOff = true;
        if (ticks == 360) mc.stop();
    }

    /**
     * Linear search of Emotes.ALL comparing ids with equals. When nothing matches it returns the
     * first entry, so an unknown id plays the first emote instead of failing. An empty list would
     * make get(0) throw.
     */
    private static Emotes.Emote find(String id) {
        for (Emotes.Emote e : Emotes.ALL) {
            if (e.id.equals(id)) {
                return e;
            }
        }
        return Emotes.ALL.get(0);
    }

    /**
     * Grabs a screenshot of the main render target and logs the result message.
     */
    private static void shot(Minecraft mc, String name) {
        // The file is written under the game directory with the given name. The callback receives
        // the outcome as a chat component, whose text is logged with an autotest tag.
        Screenshot.grab(mc.gameDirectory, name, mc.getMainRenderTarget(), 1,
                c -> PrideVan.LOG.info("[autotest] {}", c.getString()));
    }
}
