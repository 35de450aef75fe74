/*
 * Sets up the client side of the mod: it registers its key mappings in one category, then hooks a
 * per-tick handler, a shutdown save, a player render layer, a title-screen button and a HUD
 * element. Each end of client tick drains key presses into screens, then drives the friends,
 * emote, module, test and status subsystems, and every 20th tick also syncs cosmetics and reports
 * nearby players. Config saves are debounced through a shared countdown that markDirty arms and
 * the tick handler counts down. The HUD callback draws every enabled module through drawModule,
 * which the editor can also call with preview set.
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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PrideVan implements ClientModInitializer {

    /**
     * Used as the namespace for the key category and the HUD element identifier.
     */
    public static final String MOD_ID = "pridevan";
    public static final String VERSION = "1.0.0";
    public static final Logger LOG = LoggerFactory.getLogger("Nitro Client");

    public static KeyMapping menuKey;
    public static KeyMapping zoomKey;
    public static KeyMapping hudKey;
    /** No default key - bind it in the mod menu to use a quick-toggle shortcut. */
    public static KeyMapping sneakToggle;
    public static KeyMapping emoteKey;
    public static KeyMapping perspectiveKey;
    public static KeyMapping friendsKey;

    /**
     * A value of -1 means no save is pending. markDirty sets it to 20 and the tick handler saves
     * when it reaches 0, so a change at tick 100 saves at tick 120, and each further call restarts
     * the wait.
     */
    private static int saveCountdown = -1;
    /**
     * Counts client ticks so the slower work can run on every 20th one.
     */
    private static int apiTicks;
    /** Skips drawing our HUD layer. */
    public static boolean benchOff;

    /** Keycode the emote key is bound to. */
    public static int emoteKeyCode() {
        // Reads the key the user has bound now, so a rebinding is picked up rather than the
        // default code.
        return KeyMappingHelper.getBoundKeyOf(emoteKey).getValue();
    }

    @Override
    public void onInitializeClient() {
        // Modules are created before Config.load runs, and the cosmetics and emotes are set up
        // after it.
        ModuleManager.init();
        Config.load();
        Cosmetics.init();
        Emotes.init();

        // All seven mappings below share this single category.
        KeyMapping.Category cat = KeyMapping.Category.register(
                Identifier.fromNamespaceAndPath(MOD_ID, "main"));
        menuKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.pridevan.menu", InputConstants.Type.KEYBOARD,
                229, cat));
        // Using the UNKNOWN key leaves the HUD editor unbound by default, so it only fires after
        // the user picks a key.
        hudKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.pridevan.hud", InputConstants.Type.KEYBOARD,
                InputConstants.UNKNOWN.getValue(), cat));
        zoomKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.pridevan.zoom", InputConstants.Type.KEYBOARD,
                6, cat));
        perspectiveKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.pridevan.perspective", InputConstants.Type.KEYBOARD,
                226, cat));
        emoteKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.pridevan.emote", InputConstants.Type.KEYBOARD,
                5, cat));
        friendsKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.pridevan.friends", InputConstants.Type.KEYBOARD,
                13, cat));
        sneakToggle = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.pridevan.sneak", InputConstants.Type.KEYBOARD,
                InputConstants.UNKNOWN.getValue(), cat));

        ClientTickEvents.END_CLIENT_TICK.register((Minecraft mc) -> {
            // Each loop drains every press queued since the last tick. The menu and HUD keys open
            // over any screen and pass it as the parent.
            while (menuKey.consumeClick()) {
                mc.gui.setScreen(new ModMenuScreen(mc.gui.screen()));
            }
            while (hudKey.consumeClick()) {
                mc.gui.setScreen(new HudEditorScreen(mc.gui.screen()));
            }
            while (emoteKey.consumeClick()) {
                // The emote wheel only opens in a world with no screen showing, so presses made in
                // menus are consumed and dropped.
                if (mc.gui.screen() == null && mc.player != null) mc.gui.setScreen(new EmoteWheelScreen());
            }
            while (friendsKey.consumeClick()) {
                if (mc.gui.screen() == null && Friends.available()) mc.gui.setScreen(new FriendsScreen(null));
            }
            // If the FRIENDS module is absent, pop-ups stay on.
            Friends.popups = ModuleManager.FRIENDS == null || ModuleManager.FRIENDS.popups.get();
            Friends.tick(mc);
            Emotes.tick();
            ModuleManager.tick();
            if (ModuleManager.FPS_BOOST != null) ModuleManager.FPS_BOOST.sync();
            AutoTest.tick(mc);
            StatusFile.tick(mc);
            NitroApi.refresh(false);
            // The ++ runs every tick, so this passes at ticks 20, 40 and so on. Other players'
            // UUIDs are reported only while a level is loaded, and the local player is left out.
            if (++apiTicks % 20 == 0) {
                Cosmetics.sync();
                if (mc.level != null) {
                    NitroApi.tickOthers(mc.level.players().stream()
                            .filter(p -> p != mc.player).map(p -> p.getUUID()).toList());
                }
            }
            // The > 0 check stops it at 0, so the countdown saves once and then stays idle until
            // markDirty arms it again.
            if (saveCountdown > 0 && --saveCountdown == 0) Config.save();
        });
        // Saving on shutdown keeps changes whose countdown has not yet run out.
        ClientLifecycleEvents.CLIENT_STOPPING.register(mc -> Config.save());

        // Draw the cosmetic on every renderable player.
        LivingEntityRenderLayerRegistrationCallback.EVENT.register((type, renderer, helper, ctx) -> {
            // Only avatar (player) renderers get the accessory layer; other living entities are
            // left alone.
            if (renderer instanceof AvatarRenderer<?> avatar) helper.register(new AccessoryLayer(avatar));
        });

        // Give the title screen a button that opens our own main menu.
        ScreenEvents.AFTER_INIT.register((mc, screen, w, h) -> {
            // The exact class match skips subclasses of TitleScreen, so they do not get the
            // button.
            if (screen.getClass() != TitleScreen.class) return;
            Screens.getWidgets(screen).add(Button.builder(
                            Component.literal("Nitro menu"),
                            b -> {
                                // The flag is cleared before the custom title screen opens.
                                NitroTitleScreen.showVanilla = false;
                                mc.gui.setScreen(new NitroTitleScreen());
                            })
                    .bounds(6, 6, 90, 20).build());
        });

        HudElementRegistry.addLast(Identifier.fromNamespaceAndPath(MOD_ID, "hud"),
                (g, delta) -> renderHud(g));

        LOG.info("Nitro Client {} loaded - press Right Shift for the mod menu", VERSION);
    }

    /** Schedules a config save 20 ticks from now. */
    public static void markDirty() {
        saveCountdown = 20;
    }

    /** Draws every enabled HUD module on the in-game overlay. */
    private static void renderHud(GuiGraphicsExtractor g) {
        if (benchOff) return;
        Minecraft mc = Minecraft.getInstance();
        // The overlay is skipped while the game GUI is hidden and while the HUD editor is open.
        if (Compat.hideGui() || mc.gui.screen() instanceof HudEditorScreen) return;
        int sw = g.guiWidth(), sh = g.guiHeight();
        // First run: apply the default module layout.
        if (Config.fresh) { ModuleManager.defaultLayout(sw, sh); Config.fresh = false; markDirty(); }
        for (HudModule m : ModuleManager.HUD) {
            if (!m.isEnabled() || m.hidden()) continue;
            drawModule(g, m, sw, sh, false);
        }
        // A failure in the friend toasts is logged at debug level and does not break the frame.
        try {
            Friends.renderToasts(g, sw, sh);
        } catch (Exception e) {
            LOG.debug("Friends pop-ups failed", e);
        }
    }

    /** Draws one module at its configured position/scale. */
    public static void drawModule(GuiGraphicsExtractor g, HudModule m, int sw, int sh, boolean preview) {
        var pose = g.pose();
        // render exceptions are caught inside the try, so popMatrix always runs and the pose stack
        // stays balanced for later modules.
        pose.pushMatrix();
        // Translating before scaling makes the module draw in local coordinates from its anchor.
        // At scale 1.5, a local point (10, 4) lands at screenX + 15, screenY + 6.
        pose.translate(m.screenX(sw), m.screenY(sh));
        float s = m.scale.get();
        pose.scale(s, s);
        try {
            m.render(g, preview);
        } catch (Exception e) {
            LOG.debug("HUD module {} failed", m.id, e);
        }
        pose.popMatrix();
    }
}
