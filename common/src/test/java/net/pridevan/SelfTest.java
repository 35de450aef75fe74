/*
 * The self-test (-Dnitro.autotest=true) walked tick by tick as the start command's
 * "tick" runs it, in a JVM of its own since the setting is read on every tick. The menu
 * background here is an unreadable file, so the title screen keeps the panorama.
 */
package net.pridevan;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.pridevan.api.NitroApi;
import net.pridevan.cosmetics.Emotes;
import net.pridevan.module.ModuleManager;
import net.pridevan.sky.CustomSky;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Client;
import standin.Console;
import standin.Frame;
import standin.backend.NitroServer;

class SelfTest {
    @TempDir
    static Path dir;
    static int at;   // ticks of the world phase run so far

    /** Runs the world phase on to tick t and answers what the tick command said. */
    static String to(int t) {
        String said = Console.run("tick " + (t - at));
        at = t;
        return said;
    }

    static String shot(String name) throws Exception {
        return Files.readString(dir.resolve("screenshots").resolve(name));
    }

    @Test
    void selfTestWalksMenusWorldEmotesCosmeticsSkyAndBenchThenStops() throws Exception {
        Files.writeString(dir.resolve("bg.png"), "not an image");
        System.setProperty("nitro.background", dir.resolve("bg.png").toString());
        System.setProperty("standin.gameDir", dir.toString());
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        PrintStream err = System.err;
        System.setErr(new PrintStream(log, true));
        System.setProperty("nitro.api", "http://127.0.0.1:" + NitroServer.start(0));
        Minecraft mc = Client.start();
        // The account has bought the wings, pet and bodywear the self-test puts on first.
        String me = mc.getUser().getProfileId().toString();
        for (String t : List.of("wings:demon", "pet:wyvern", "body:flamehands")) Grants.grant(me, t.split(":")[0], t.split(":")[1]);
        NitroApi.refresh(true);
        for (int i = 0; i < 50 && !NitroApi.canUse("body", "flamehands"); i++) Thread.sleep(100);
        Frame f = mc.render();
        assertTrue(f.has("blit", "panorama") && !f.has("blit", "dynamic/background"));

        System.setProperty("nitro.autotest", "true");
        Console.run("tick 322");   // the title (1 tick), the menus (220), the world settling (101)
        assertTrue(mc.level != null && mc.player != null && mc.screen == null);
        List<String> emotes = List.of("groove", "floss", "twirl", "dab");
        int[] ticks = {1, 30, 50, 66};
        for (int i = 0; i < 4; i++) {
            to(ticks[i]);
            assertEquals(emotes.get(i), Emotes.active().id);
        }
        to(90);
        assertNull(Emotes.active());
        to(198);
        assertEquals(3, ModuleManager.SKY.theme.get());
        to(359);
        assertTrue(Files.exists(CustomSky.customFile()));
        Path config = dir.resolve("config/pridevan.json");
        Files.delete(config);
        assertEquals("ticked 1", to(400), "stops by itself at tick 360");
        assertTrue(Files.exists(config) && !mc.isRunning());
        System.setErr(err);

        String out = log.toString();
        try (var files = Files.list(dir.resolve("screenshots"))) {
            List<Path> shots = files.toList();
            assertEquals(32, shots.size());
            for (Path p : shots) assertTrue(out.contains("[autotest] Saved screenshot as " + p.getFileName()), out);
        }
        assertTrue(shot("nitro-menu.png").contains("\"Edit HUD\""));
        assertTrue(BackendTest.parts(shot("nitro-wings-a.png")) > BackendTest.parts(shot("nitro-dance-dab.png")), "wings, pet and bodywear on");
        assertNotEquals(BackendTest.parts(shot("nitro-wings-a.png")), BackendTest.parts(shot("nitro-pet-bee.png")));
        assertTrue(shot("nitro-hud.png").contains("sky.disc x1") && !shot("nitro-hud.png").contains("wheel.png") && !shot("nitro-sky-sunset.png").contains("sky.disc"));
        assertEquals(3, out.split("\\[bench] nitro-on fps \\d+").length - 1, out);
        assertEquals(2, out.split("\\[bench] nitro-off fps \\d+").length - 1, out);
    }
}
