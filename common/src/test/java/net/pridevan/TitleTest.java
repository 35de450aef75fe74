/*
 * The mod's title screen as the start command shows it: the intro a click skips, the
 * menu buttons, the tools and profile pill with their tooltips, the partner rail, its icons and
 * its join, the menu background from -Dnitro.background (a PNG made here) and QUIT GAME. The title
 * swap and the Vanilla menu link are JoinsTest's; the partner's tooltip is BackendTest's.
 */
package net.pridevan;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import com.mojang.realmsclient.RealmsMainScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.ConnectScreen;
import net.minecraft.client.gui.screens.multiplayer.JoinMultiplayerScreen;
import net.minecraft.client.gui.screens.options.OptionsScreen;
import net.minecraft.client.gui.screens.worldselection.SelectWorldScreen;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;
import net.pridevan.gui.HudEditorScreen;
import net.pridevan.gui.ModMenuScreen;
import net.pridevan.gui.NitroTitleScreen;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import standin.Client;
import standin.Console;
import standin.Frame;
import standin.backend.NitroServer;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class TitleTest {
    /**
     * JUnit makes this directory once for the whole class. It holds the background PNG and the
     * partner list, and, through standin.gameDir, serves as the game directory where test 5 looks
     * for config/pridevan.json.
     */
    @TempDir
    static Path dir;
    static Minecraft mc;
    static NitroTitleScreen title;

    @BeforeAll
    static void start() throws Exception {
        // A 64 x 36 image where only pixel 0,0 is set, to 0xFF336699; test 4 reads that pixel back
        // from the texture, so the two values must stay equal.
        BufferedImage im = new BufferedImage(64, 36, BufferedImage.TYPE_INT_ARGB);
        im.setRGB(0, 0, 0xFF336699);
        ImageIO.write(im, "png", dir.resolve("bg.png").toFile());
        System.setProperty("nitro.background", dir.resolve("bg.png").toString());
        System.setProperty("standin.gameDir", dir.toString());
        // Relaxed JSON with unquoted keys and single quotes. Cubeville has an icon file, Xeno has
        // none, and Zed names no.png, which is never written, so test 3 expects one icon blit and
        // the initials X and Z.
        Files.writeString(dir.resolve("p.json"), "[{name:Cubeville,address:play.cubeville.test,color:'#22AA55',online:42,"
                + "icon:'bg.png'},{name:Xeno,address:x.test,color:'#2255AA'},{name:Zed,address:z.test,color:'#AA2255',icon:'no.png'}]");
        System.setProperty("nitro.partners", dir.resolve("p.json").toString());
        // The value NitroServer.start(0) returns becomes the port in the API address.
        System.setProperty("nitro.api", "http://127.0.0.1:" + NitroServer.start(0));
        mc = Client.start();
        // The cast fails with ClassCastException if the client's first screen is not a
        // NitroTitleScreen.
        title = (NitroTitleScreen) mc.screen;
    }

    static Frame frame() {
        Console.run("frame");
        return Frame.current;
    }

    /** Points at x,y, lets a frame see the pointer there (hover, tooltips), then clicks. */
    static Frame click(int x, int y) {
        // The frame is captured between the move and the click, so the returned frame shows the
        // hover state and tooltips; by the time it returns, the click may already have opened
        // another screen.
        Console.run("mouse move " + x + " " + y);
        Frame f = frame();
        Console.run("mouse click " + x + " " + y);
        return f;
    }

    static void click(String text) {
        Frame.Text t = frame().find(text);
        // Aims 4 px right and 3 px down from the text's recorded corner, so the click lands inside
        // the label rather than on its edge.
        click(t.x() + 4, t.y() + 3);
    }

    static Object parent() throws Exception {
        // getField finds only public fields, so a screen without a public lastScreen throws
        // NoSuchFieldException here.
        return mc.screen.getClass().getField("lastScreen").get(mc.screen);
    }

    @Test
    @Order(1)
    void introThenButtonsOpenTheGameScreensAndTheModMenu() throws Exception {
        // 960 x 540 is the GUI size: the 1920 x 1080 window divided by GUI scale 2.
        assertTrue(frame().has("fill", "0,0 960,540 #FF05070C"), "the intro covers the window");
        Console.run("mouse click 480 4");
        // 600 ms leaves 100 ms of slack over the 500 ms the assertion message allows.
        Thread.sleep(600);
        assertFalse(frame().has("fill", "#FF05070C"), "a click ends it within 500 ms");
        List<Class<?>> screens = List.of(SelectWorldScreen.class, JoinMultiplayerScreen.class, RealmsMainScreen.class);
        for (int i = 0; i < 3; i++) {
            click(List.of("Singleplayer", "Multiplayer", "Realms").get(i));
            assertEquals(screens.get(i), mc.screen.getClass());
            assertSame(title, parent());
            Console.run("key press esc");
            assertSame(title, mc.screen);
        }
        click("Cosmetics");
        assertTrue(mc.screen instanceof ModMenuScreen && frame().shows("Capes"));
        Console.run("key press esc");
        click("Mods");
        assertTrue(mc.screen instanceof ModMenuScreen && frame().shows("Search") && !frame().shows("Capes"));
        Console.run("key press esc");
        assertSame(title, mc.screen);
    }

    @Test
    @Order(2)
    void toolsAndProfilePillShowTooltipsAndOpenTheirScreens() throws Exception {
        // Right to left: Options, Game folder, HUD editor, then the pill; no Installed mods tile without Mod Menu.
        String[] tips = {"Cosmetics", "HUD editor", "Game folder", "Options"};
        for (int i = 0; i < 4; i++) {
            // For i from 0 to 3, x is 856, 883, 910 and 937, so the pill (tooltip Cosmetics) comes
            // first and Options last; each tooltip is checked in the frame taken before the click.
            Frame f = click(856 + 27 * i, 23);
            assertTrue(f.shows(tips[i]) && !f.shows("Installed mods"), tips[i]);
            switch (i) {
                case 0 -> assertTrue(mc.screen instanceof ModMenuScreen && frame().shows("Capes"));
                case 1 -> assertInstanceOf(HudEditorScreen.class, mc.screen);
                // Game folder opens no screen. It only records the path in Client.opened, so
                // mc.screen stays the title, and the Esc that follows must leave it there.
                case 2 -> assertEquals(List.of(mc.gameDirectory.toPath()), Client.opened);
                default -> {
                    assertInstanceOf(OptionsScreen.class, mc.screen);
                    assertSame(title, parent());
                }
            }
            Console.run("key press esc");
            assertSame(title, mc.screen);
        }
    }

    @Test
    @Order(3)
    void partnerRailConnectsThroughTheConnectScreen() throws Exception {
        // Polls up to 100 frames, 50 ms apart (about 5 s), until a blit naming partner appears; if
        // none does, the assertion below fails and prints the frame.
        for (int i = 0; i < 100 && !frame().has("blit", "partner"); i++) Thread.sleep(50);
        // Cubeville's icon (the background PNG); Xeno has none and Zed's file is missing: their initials.
        assertTrue(frame().has("blit", "partner_1 6,229 "), Frame.current.print());
        // The initials are picked out as texts at x 14, so they must stay in that column, in rail
        // order.
        assertEquals(List.of("X", "Z"), Frame.current.texts.stream().filter(t -> t.x() == 14).map(Frame.Text::text).toList());
        // 17,240 falls inside Cubeville's icon, which is drawn from 6,229.
        click(17, 240);
        ConnectScreen c = assertInstanceOf(ConnectScreen.class, mc.screen);
        assertEquals("play.cubeville.test", c.address.getHost());
        assertSame(title, c.lastScreen);
        click("Cancel");
        assertSame(title, mc.screen);
    }

    /** The background is drawn once, from the PNG, over the whole 960 x 540 window. */
    static void coversWindow(Frame f) {
        List<String> bg = f.events.stream().filter(e -> e.startsWith("blit pridevan:dynamic/background ")).toList();
        assertEquals(1, bg.size(), f.events.toString());
        // For example, "blit pridevan:dynamic/background 0,0 960,540" splits on spaces and commas,
        // skips "blit" and the id, and gives r = [0, 0, 960, 540]; any non-integer token after the
        // id makes parseInt throw.
        int[] r = Arrays.stream(bg.get(0).split("[ ,]")).skip(2).mapToInt(Integer::parseInt).toArray();
        assertTrue(r[0] <= 0 && r[1] <= 0 && r[2] >= 960 && r[3] >= 540, bg.get(0));
        assertFalse(f.has("blit", "panorama"));
    }

    @Test
    @Order(4)
    void backgroundImageCoversTitleScreenAndModMenu() {
        coversWindow(frame());
        DynamicTexture tex = (DynamicTexture) mc.getTextureManager()
                .getTexture(Identifier.fromNamespaceAndPath("pridevan", "dynamic/background"));
        // Matching the pixel start() wrote shows that the texture was loaded from the PNG.
        assertEquals(0xFF336699, tex.getPixels().getPixel(0, 0));
        click("Mods");
        coversWindow(frame());
        Console.run("key press esc");
    }

    @Test
    @Order(5)
    void quitGameStopsTheClientAndSavesTheConfig() throws Exception {
        Path config = dir.resolve("config/pridevan.json");
        // Deleting the file first means its existence afterwards comes from quitting, not from an
        // earlier save.
        Files.deleteIfExists(config);
        click("QUIT GAME");
        // This test must stay last: once the client stops, no later test could click anything.
        assertFalse(mc.isRunning());
        assertTrue(Files.exists(config));
    }
}
