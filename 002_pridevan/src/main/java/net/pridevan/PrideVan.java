/*
 * Client entry point: onInitializeClient creates the modules, loads the config, sets up cosmetics
 * and emotes, registers the key bindings and hooks one end-of-tick handler that drives every
 * per-tick subsystem, including AutoTest. Config saving is debounced through markDirty and a
 * shared countdown, with a final save when the client stops. The registered HUD callback draws
 * each enabled HUD module through drawModule, which other code can also call with preview set.
 * benchOff is a static switch that AutoTest flips to skip HUD drawing during its benchmark.
 */
package net.pridevan;

import com.mojang.blaze3d.platform.InputConstants;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.rendering.v1.LivingEntityRenderLayerRegistrationCallback;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.pridevan.api.NitroApi;
import net.pridevan.compat.Compat;
import net.pridevan.cosmetics.AccessoryLayer;
import net.pridevan.cosmetics.Cosmetics;
import net.pridevan.cosmetics.Emotes;
import net.pridevan.friends.Friends;
import net.pridevan.gui.EmoteWheelScreen;
import net.pridevan.gui.FriendsScreen;
import net.pridevan.gui.HudEditorScreen;
import net.pridevan.gui.ModMenuScreen;
import net.pridevan.gui.NitroTitleScreen;
import net.pridevan.module.HudModule;
import net.pridevan.module.ModuleManager;

import org.joml.Matrix3x2fStack;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PrideVan implements ClientModInitializer {
    public static final String MOD_ID = "pridevan";
    public static final String VERSION = "1.0.0";
    public static final Logger LOG = LoggerFactory.getLogger("Nitro Client");

    /**
     * These are assigned once in onInitializeClient and stay null until then. The tick handler and
     * emoteKeyCode read them.
     */
    public static KeyMapping menuKey;
    public static KeyMapping zoomKey;
    public static KeyMapping hudKey;
    public static KeyMapping sneakToggle;
    public static KeyMapping emoteKey;
    public static KeyMapping perspectiveKey;
    public static KeyMapping friendsKey;

    /**
     * Ticks left before a pending config save; -1 or 0 means none is pending. markDirty sets it to
     * 20, and the tick handler counts it down.
     */
    private static int saveCountdown = -1;

    @Override
    public void onInitializeClient() {
        // Modules are created before Config.load runs.
        ModuleManager.init();
        Config.load();
        Cosmetics.init();
        Emotes.init();

        KeyMapping.Category cat = KeyMapping.Category.register(Identifier.fromNamespaceAndPath(MOD_ID, "main"));

        menuKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.pridevan.menu", InputConstants.Type.KEYSYM, InputConstants.KEY_RSHIFT, cat));
        // Bindings that start as InputConstants.UNKNOWN are unbound until the user assigns a key
        // in the controls.
        hudKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.pridevan.hud", InputConstants.Type.KEYSYM, InputConstants.UNKNOWN.getValue(), cat));
        zoomKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.pridevan.zoom", InputConstants.Type.KEYSYM, InputConstants.KEY_C, cat));
        perspectiveKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.pridevan.perspective", InputConstants.Type.KEYSYM, 342, cat));
        emoteKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.pridevan.emote", InputConstants.Type.KEYSYM, InputConstants.KEY_B, cat));
        friendsKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.pridevan.friends", InputConstants.Type.KEYSYM, InputConstants.KEY_J, cat));
        sneakToggle = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.pridevan.sneak", InputConstants.Type.KEYSYM, InputConstants.UNKNOWN.getValue(), cat));

        ClientTickEvents.END_CLIENT_TICK.register(mc -> {
            // Each while loop drains every click queued since the last tick, so presses don't pile
            // up. The emote and friends keys open their screens only when no other screen is open,
            // and a press that fails the check is still consumed.
            while (menuKey.consumeClick()) {
                mc.setScreen(new ModMenuScreen(mc.screen));
            }
            while (hudKey.consumeClick()) {
                mc.setScreen(new HudEditorScreen(mc.screen));
            }
            while (emoteKey.consumeClick()) {
                if (mc.screen == null && mc.player != null) {
                    mc.setScreen(new EmoteWheelScreen());
                }
            }
            while (friendsKey.consumeClick()) {
                if (mc.screen == null && Friends.available()) {
                    mc.setScreen(new FriendsScreen(null));
                }
            }
            // Pop-ups stay on when the FRIENDS module is null and otherwise follow its setting.
            // The value is refreshed every tick before Friends.tick.
            Friends.popups = ModuleManager.FRIENDS == null || ModuleManager.FRIENDS.popups.get();
            Friends.tick(mc);
            Emotes.tick();
            ModuleManager.tick();
            if (ModuleManager.FPS_BOOST != null) {
                ModuleManager.FPS_BOOST.sync();
            }
            AutoTest.tick(mc);
            StatusFile.tick(mc);
            NitroApi.refresh(false);
            // apiTicks rises every tick, so the cosmetics sync and the other-player refresh run
            // every 20th tick. tickOthers receives the UUIDs of every player in the level except
            // the local one.
            if (++apiTicks % 20 == 0) {
                Cosmetics.sync();
                if (mc.level != null) {
                    NitroApi.tickOthers(mc.level.players().stream()
                            .filter(p -> p != mc.player).map(p -> p.getUUID()).toList());
                }
            }
            // With markDirty setting 20, the counter goes 19, 18 and so on, and the save fires on
            // the tick it reaches 0. A later markDirty restarts the wait, so a burst of changes
            // yields one save 20 ticks after the last change.
            if (saveCountdown > 0 && --saveCountdown == 0) {
                Config.save();
            }
        });
        // Saves on shutdown whatever the countdown shows, so a change made in the last 20 ticks is
        // still written.
        ClientLifecycleEvents.CLIENT_STOPPING.register(mc -> Config.save());

        LivingEntityRenderLayerRegistrationCallback.EVENT.register((type, renderer, helper, ctx) -> {
            // Only avatar renderers get the accessory layer; other living-entity renderers are
            // left unchanged.
            if (renderer instanceof AvatarRenderer<?> avatar) {
                helper.register(new AccessoryLayer(avatar));
            }
        });

        // Add a button at the top-left of the vanilla title screen that leads to
        // our own title screen.
        ScreenEvents.AFTER_INIT.register((mc, screen, w, h) -> {
            // Exact class comparison rather than instanceof, so subclasses of TitleScreen do not
            // get the button.
            if (screen.getClass() != TitleScreen.class) {
                return;
            }
            // The button clears showVanilla before opening the Nitro title screen. It sits at 6,6
            // and is 90 by 20.
            Screens.getWidgets(screen).add(Button
                    .builder(Component.literal("Nitro menu"),
                            b -> { NitroTitleScreen.showVanilla = false; mc.setScreen(new NitroTitleScreen()); })
                    .bounds(6, 6, 90, 20).build());
        });

        HudElementRegistry.addLast(Identifier.fromNamespaceAndPath(MOD_ID, "hud"), (g, delta) -> renderHud(g));

        LOG.info("Nitro Client {} loaded - press Right Shift for the mod menu", VERSION);
    }

    /**
     * Counter behind the 20-tick schedule in the tick handler, separate from saveCountdown.
     */
    private static int apiTicks = 0;

    /** The GLFW key code currently bound to the emote wheel (default B). */
    public static int emoteKeyCode() {
        // Reads the current binding through KeyMappingHelper, so it reflects any rebind made in
        // the controls rather than the default.
        return KeyMappingHelper.getBoundKeyOf(emoteKey).getValue();
    }

    /**
     * Asks for a config save 20 ticks from now. Calling it again before then restarts the delay
     * rather than adding a second save.
     */
    public static void markDirty() {
        saveCountdown = 20;
    }

    /**
     * Benchmark switch: when set, the Nitro HUD is not drawn. Leave false in
     * normal use.
     */
    public static boolean benchOff = false;

    private static void renderHud(GuiGraphicsExtractor g) {
        // Checked first, so while the benchmark's off phase runs, neither the HUD modules nor the
        // friends pop-ups are drawn. The next checks also skip drawing when the GUI is hidden or
        // the HUD editor is open.
        if (benchOff) return;
        Minecraft mc = Minecraft.getInstance();
        if (Compat.hideGui()) {
            return;
        }
        if (mc.screen instanceof HudEditorScreen) {
            return;
        }
        int sw = g.guiWidth();
        int sh = g.guiHeight();

        // On a fresh config, the default layout is computed from the GUI size given by g the first
        // time the HUD draws. The flag is then cleared so this happens once, and a save is
        // scheduled.
        if (Config.fresh) {
            ModuleManager.defaultLayout(sw, sh);
            Config.fresh = false;
            markDirty();
        }

        for (HudModule m : ModuleManager.HUD) {
            if (!m.isEnabled() || m.hidden()) {
                continue;
            }
            // Only enabled, non-hidden modules reach this call, always with preview false.
            drawModule(g, m, sw, sh, false);
        }

        try {
            // A failure here is logged at debug level and does not propagate out of the HUD
            // callback.
            Friends.renderToasts(g, sw, sh);
        } catch (Exception e) {
            LOG.debug("Friends pop-ups failed", e);
        }
    }

    /**
     * Renders one HUD module at its saved position with its saved scale.
     */
    public static void drawModule(GuiGraphicsExtractor g, HudModule m, int sw, int sh, boolean preview) {
        // The push and pop keep this module's translate and scale from leaking to others. screenX
        // and screenY turn the saved position into pixels for the given GUI size. The scale
        // applies to both axes, so at 1.5 a 10-pixel-wide element draws 15 pixels wide.
        Matrix3x2fStack pose = g.pose();
        pose.pushMatrix();
        pose.translate(m.screenX(sw), m.screenY(sh));
        float s = m.scale.get();
        pose.scale(s, s);
        // The catch sits between push and pop, so the matrix is still popped when render throws an
        // Exception, which is logged at debug level with the module id.
        try {
            m.render(g, preview);
        } catch (Exception e) {
            LOG.debug("HUD module {} failed", m.id, e);
        }
        pose.popMatrix();
    }
}
