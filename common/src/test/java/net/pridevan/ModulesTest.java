/*
 * The modules through the program as the start command runs it: the mod menu's Mods tab, the
 * HUD, the HUD editor, the config save and load, and what each module does in the flat test
 * world. Positions are GUI pixels of the 960 x 540 stand-in window; texts are found in the printed
 * frame ("text \"...\" @ x,y").
 */
package net.pridevan;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonParser;
import com.mojang.blaze3d.platform.InputConstants;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.ConnectScreen;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.resolver.ServerAddress;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.pridevan.compat.Compat;
import net.pridevan.friends.Friends;
import net.pridevan.gui.HudEditorScreen;
import net.pridevan.gui.ModMenuScreen;
import net.pridevan.module.HudModule;
import net.pridevan.module.Module;
import net.pridevan.module.ModuleManager;
import net.pridevan.module.Setting;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.Client;
import standin.Console;
import standin.Keys;

class ModulesTest {

    @BeforeAll
    static void start() throws Exception {
        System.setProperty("standin.gameDir", Files.createTempDirectory("pridevan-modules").toString());
        Client.start();
        run("world");
    }

    @BeforeEach
    void noScreen() {
        mc().setScreen(null);
        Config.fresh = false;
    }

    static String run(String command) { return Console.run(command); }

    static Minecraft mc() { return Minecraft.getInstance(); }

    static Path configFile() { return FabricLoader.getInstance().getConfigDir().resolve("pridevan.json"); }

    static Module module(String id) {
        return ModuleManager.ALL.stream().filter(m -> m.id.equals(id)).findFirst().orElseThrow();
    }

    static Setting<?> setting(Module m, String id) {
        return m.settings.stream().filter(s -> s.id.equals(id)).findFirst().orElseThrow();
    }

    /** Leaves only these HUD modules enabled. */
    static void only(HudModule... keep) {
        for (HudModule m : ModuleManager.HUD) m.setEnabled(List.of(keep).contains(m));
    }

    /** Top-left of the first drawn text that starts with s. */
    static int[] at(String frame, String s) {
        Matcher m = Pattern.compile("text \"" + Pattern.quote(s) + "[^\"]*\" @ (-?\\d+),(-?\\d+)").matcher(frame);
        assertTrue(m.find(), "not drawn: " + s);
        return new int[]{Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2))};
    }

    /** The menu records what is clickable while drawing under the mouse, so move, draw, then click. */
    static void click(int x, int y) {
        run("mouse move " + x + " " + y);
        run("tick 1");
        run("mouse click " + x + " " + y + " left");
    }

    static void drag(int x0, int y0, int x1, int y1) {
        run("mouse move " + x0 + " " + y0);
        run("tick 1");
        run("mouse press " + x0 + " " + y0 + " left");
        run("mouse move " + x1 + " " + y1);
        run("mouse release " + x1 + " " + y1 + " left");
    }

    static void openSettings(Module m) throws InterruptedException {
        ModMenuScreen.openSettings = m;
        mc().setScreen(new ModMenuScreen(null));
        ModMenuScreen.openSettings = null;
        Thread.sleep(250); // the menu's 220 ms open slide is over
    }

    @Test
    void modMenuListsSearchesFiltersTogglesAndClosesWithRightShift() throws Exception {
        run("key press rshift");
        run("tick 1");
        assertInstanceOf(ModMenuScreen.class, mc().screen);
        Thread.sleep(250);

        // Every card: rows 0-2 at the top, rows 2-5 once scrolled to the end (4 cards a row).
        List<Module> cards = ModuleManager.ALL.stream()
                .filter(m -> m != ModuleManager.FRIENDS || Friends.available()).toList();
        String top = run("frame");
        run("mouse scroll 500 300 -20");
        run("tick 30");
        String bottom = run("frame");
        for (int i = 0; i < cards.size(); i++) {
            String name = cards.get(i).name;
            assertTrue((i < 12 ? top : bottom).contains("text \"" + name.substring(0, Math.min(8, name.length()))), name);
        }

        int[] pvp = at(bottom, "PvP");
        click(pvp[0] + 2, pvp[1] + 2);
        run("tick 30");
        String f = run("frame");
        assertTrue(f.contains("text \"No Hurt Cam\"") && f.contains("text \"Low Fire\""));
        assertFalse(f.contains("text \"Zoom\""));
        int[] all = at(f, "All");
        click(all[0] + 2, all[1] + 2);

        // Search matches names, then descriptions (Zoom's says "spyglass").
        run("type fullbr");
        f = run("frame");
        assertTrue(f.contains("text \"Fullbright\""));
        assertFalse(f.contains("text \"Zoom\""));
        run("key press esc");
        assertInstanceOf(ModMenuScreen.class, mc().screen);
        run("type spyglass");
        run("tick 30");
        f = run("frame");
        assertTrue(f.contains("text \"Zoom\""));
        assertFalse(f.contains("text \"Fullbright\""));

        // The single card sits at the content's top-left (291, 153), 119 x 72; its gear at the bottom right.
        boolean was = ModuleManager.ZOOM.isEnabled();
        click(350, 183);
        assertNotEquals(was, ModuleManager.ZOOM.isEnabled());
        click(398, 214);
        assertTrue(run("frame").contains("text \"Zoom level\""));

        run("key press esc");
        assertFalse(run("frame").contains("Zoom level"));
        Files.deleteIfExists(configFile());
        run("key press rshift");
        assertNull(mc().screen);
        assertEquals(ModuleManager.ZOOM.isEnabled(), JsonParser.parseString(Files.readString(configFile()))
                .getAsJsonObject().getAsJsonObject("zoom").get("enabled").getAsBoolean());
        run("tick 1");
        assertNull(mc().screen);
    }

    @Test
    void settingsPageRowsResetAndCloseButton() throws Exception {
        var zoom = ModuleManager.ZOOM;
        zoom.setEnabled(true);
        zoom.level.reset();
        zoom.smooth.reset();
        openSettings(zoom);
        String f = run("frame");
        assertTrue(f.contains("text \"4.0x\""));

        int[] smooth = at(f, "Smooth zoom");
        click(smooth[0], smooth[1]);
        assertFalse(zoom.smooth.get());
        // The slider track runs from x 596 to 726; a press sets, a drag follows the mouse.
        int y = at(f, "Zoom level")[1] + 4;
        drag(596, y, 730, y);
        assertEquals(15.0, zoom.level.get());
        assertTrue(run("frame").contains("text \"15.0x\""));
        int[] reset = at(f, "Reset");
        click(reset[0] + 1, reset[1] + 1);
        assertEquals(4.0, zoom.level.get());
        assertTrue(zoom.smooth.get());
        int[] enabled = at(f, "Enabled");
        click(enabled[0], enabled[1]);
        assertFalse(zoom.isEnabled());
        zoom.setEnabled(true);

        // Mode arrows: the right half steps forward, the left half back.
        Setting.Mode mode = (Setting.Mode) setting(module("perspective"), "mode");
        mode.set(0);
        openSettings(module("perspective"));
        f = run("frame");
        y = at(f, "Activation")[1] + 4;
        click(760, y);
        assertEquals(1, mode.get());
        assertTrue(run("frame").contains("text \"Toggle\""));
        click(690, y);
        assertEquals(0, mode.get());

        Files.deleteIfExists(configFile());
        int[] close = at(f, "Close");
        click(close[0] + 2, close[1] + 2);
        assertNull(mc().screen);
        assertTrue(Files.exists(configFile()));
    }

    @Test
    void hudDrawsEnabledModulesAtSavedPlaceAndScaleOnlyInGame() {
        HudModule coords = (HudModule) module("coords");
        only(coords);
        coords.x = 0.5;
        coords.y = 0.5;
        coords.scale.set(2.0);
        // The text sits at (3, 2) inside the box, so at scale 2 it lands at 480 + 6, 270 + 4.
        assertArrayEquals(new int[]{486, 274}, at(run("frame"), "XYZ: "));

        Compat.setHideGui(true);
        assertFalse(run("frame").contains("XYZ: "));
        Compat.setHideGui(false);
        mc().setScreen(new HudEditorScreen(null));
        assertEquals(1, run("frame").split("text \"XYZ: ", -1).length - 1, "drawn by the editor only");
        mc().setScreen(null);

        // A fresh config lays the HUD out on its first frame: coords at (0.005, 0.07) of 960 x 540.
        Config.fresh = true;
        assertArrayEquals(new int[]{5 + 3, 38 + 2}, at(run("frame"), "XYZ: "));
        assertFalse(Config.fresh);
        assertEquals(1f, coords.scale.get());
    }

    @Test
    void hudEditorDragsWithSnappingScalesHidesAndSavesOnClose() throws Exception {
        HudModule coords = (HudModule) module("coords"), fps = (HudModule) module("fps");
        only(coords, fps);
        coords.scale.set(1.0);
        coords.setScreenPos(100, 100, 960, 540);
        fps.setScreenPos(300, 300, 960, 540);
        openSettings(coords);
        int[] move = at(run("frame"), "Move on screen");
        click(move[0] + 2, move[1] + 2);
        assertInstanceOf(HudEditorScreen.class, mc().screen);
        run("frame");

        drag(102, 102, 4, 50);                        // 2 px from the left edge: snaps to 0
        assertEquals(0, coords.screenX(960));
        assertEquals(48, coords.screenY(540));
        int below = 300 + fps.scaledH() + 2;
        drag(2, 50, 305, below + 3);                  // 3 px off fps's left edge and 1 px off its bottom
        assertEquals(300, coords.screenX(960));
        assertEquals(below, coords.screenY(540));
        int w = coords.scaledW();
        drag(302, below + 2, 480 - w / 2 + 4, below + 2);   // 2 px off the centre line
        assertEquals(480 - w / 2, coords.screenX(960));

        int cx = coords.screenX(960) + 2, cy = coords.screenY(540) + 2;
        run("mouse scroll " + cx + " " + cy + " 1");
        assertEquals(1.05f, coords.scale.get());
        run("mouse click 302 302 right");
        assertFalse(fps.isEnabled());
        // With no backend the friends module has nothing to show and the editor draws nothing
        // there, so a right-click where it sits hides nothing.
        ModuleManager.FRIENDS.setEnabled(true);
        ModuleManager.FRIENDS.setScreenPos(600, 300, 960, 540);
        assertTrue(ModuleManager.FRIENDS.hidden());
        run("mouse click 602 302 right");
        assertTrue(ModuleManager.FRIENDS.isEnabled());

        Files.deleteIfExists(configFile());
        run("key press rshift");                     // back to the menu it came from
        assertInstanceOf(ModMenuScreen.class, mc().screen);
        assertTrue(Files.readString(configFile()).contains("1.05"));

        mc().setScreen(new HudEditorScreen(null));
        click(414, 518);                              // the bar's Mod Menu button
        assertInstanceOf(ModMenuScreen.class, mc().screen);
    }

    @Test
    void changeIsSavedTwentyTicksAfterTheLastMarkDirtyAndLoadRestoresIt() throws Exception {
        var zoom = ModuleManager.ZOOM;
        HudModule coords = (HudModule) module("coords");
        zoom.level.set(7.5);
        zoom.setEnabled(false);
        coords.scale.set(1.5);
        coords.x = 0.25;
        PrideVan.markDirty();
        Files.deleteIfExists(configFile());
        run("tick 10");
        PrideVan.markDirty();
        run("tick 19");
        assertFalse(Files.exists(configFile()));
        run("tick 1");
        assertTrue(Files.exists(configFile()));

        // What the next start does after creating the modules.
        zoom.level.set(2.0);
        zoom.setEnabled(true);
        coords.scale.set(1.0);
        coords.x = 0.9;
        Config.load();
        assertEquals(7.5, zoom.level.get());
        assertFalse(zoom.isEnabled());
        assertEquals(1.5f, coords.scale.get());
        assertEquals(0.25, coords.x);
        assertFalse(Config.fresh);

        // A broken file keeps what is set, even before the break; no file means a fresh config.
        Files.writeString(configFile(), "{\"coords\": {\"x\": 0.5}, \"zoom\": 5}");
        Config.load();
        assertEquals(0.25, coords.x);
        Files.delete(configFile());
        Config.load();
        assertTrue(Config.fresh);
        Config.fresh = false;
        zoom.setEnabled(true);
        zoom.level.reset();
    }

    @Test
    void modulesDoWhatTheirDescriptionsSay() throws Exception {
        var p = mc().player;
        var o = mc().options;
        ModuleManager.HUD.forEach(m -> m.setEnabled(true));
        run("tick 20");                               // older clicks expire

        // Toggle Sprint holds the sprint key; with its setting, the sneak key toggles sneaking.
        run("key hold w");
        run("tick 5");
        assertTrue(o.keySprint.isDown() && p.isSprinting());
        String f = run("frame");
        assertTrue(f.contains("[W]") && f.contains("[Sprinting (Toggled)]"));
        assertFalse(f.contains("Speed: 0.00"));
        run("key release w");
        ((Setting.Bool) setting(module("togglesprint"), "sneak")).set(true);
        PrideVan.sneakToggle.setKey(InputConstants.Type.KEYBOARD.getOrCreate(Keys.scancode("v")));
        run("key press v");
        run("tick 1");
        assertTrue(o.keyShift.isDown());
        assertTrue(run("frame").contains("[Sneaking (Toggled)]"));
        run("key press v");
        run("tick 2");
        assertFalse(o.keyShift.isDown() || p.isCrouching());
        module("togglesprint").setEnabled(false);
        assertFalse(o.keySprint.isDown() || o.keyShift.isDown());

        // CPS counts presses made with no screen open, for one second of game time.
        for (int i = 0; i < 3; i++) run("mouse click 200 200 left");
        run("mouse click 200 200 right");
        assertTrue(run("frame").contains("text \"CPS: 3 | 1\""));
        run("tick 20");
        assertTrue(run("frame").contains("text \"CPS: 0 | 0\""));

        p.getInventory().add(new ItemStack(Items.TOTEM_OF_UNDYING, 2));
        p.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.DIAMOND_HELMET));
        p.addEffect(new MobEffectInstance("Speed", 900, 1));
        f = run("frame");
        assertTrue(f.contains("text \"XYZ: " + (int) Math.floor(p.getX()) + " " + (int) Math.floor(p.getY())
                + " " + (int) Math.floor(p.getZ()) + "\""));
        assertTrue(f.contains("text \"Totems: " + p.getInventory().countItem(Items.TOTEM_OF_UNDYING) + "\""));
        assertTrue(f.contains("text \"" + new ItemStack(Items.DIAMOND_HELMET).getHoverName().getString() + "\""));
        assertTrue(f.contains("text \"Speed 2 0:45\""));
        assertTrue(f.contains("text \"Day ") && f.contains("text \"Singleplayer\""));
        assertTrue(f.contains("text \"FPS: ") && f.contains("text \"Memory: "));
        assertTrue(Pattern.compile("text \"\\d\\d:\\d\\d\"").matcher(f).find(), "clock");
        assertFalse(f.contains("Ping:"), "no ping in singleplayer");

        // FPS Boost lowers the render distance and shadows while on, then gives the player's values back.
        int distance = o.renderDistance().get();
        boolean shadows = o.entityShadows().get();
        ModuleManager.FPS_BOOST.setEnabled(true);
        run("tick 1");
        assertTrue(o.renderDistance().get() <= 6);
        assertFalse(o.entityShadows().get());
        ModuleManager.FPS_BOOST.setEnabled(false);
        run("tick 1");
        assertEquals(distance, o.renderDistance().get());
        assertEquals(shadows, o.entityShadows().get());

        Path status = mc().gameDirectory.toPath().resolve("pridevan-status.json");
        assertTrue(Files.readString(status).contains("\"state\":\"game\",\"server\":\"Singleplayer\""));

        // On a server, as the title screen's partner rail joins one.
        ConnectScreen.startConnecting(null, mc(), ServerAddress.parseString("play.test"),
                new ServerData("Test", "play.test", ServerData.Type.OTHER), false, null);
        run("tick 1");
        f = run("frame");
        assertTrue(f.contains("text \"Ping: " + mc().getCurrentServer().ping + " ms\""));
        assertTrue(f.contains("text \"Server: play.test\""));
        assertTrue(Files.readString(status).contains("\"server\":\"play.test\""));
    }
}
