/*
 * The Sky module through the running client: in a world, each theme replaces the game's sky
 * with one draw of the sphere in a texture of its own (sun, moon and stars only with sunMoon) and
 * the module off leaves the game's sky; Import image runs the system's file dialog, whose chooser
 * stand-in (stubs/bin/zenity) picks the file NITRO_SKY_IMAGE names, which surefire sets: a picked
 * image is copied to the custom sky file and drawn, a cancel changes nothing, and a file that is
 * not an image leaves the game's sky.
 */
package net.pridevan;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashSet;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;
import net.pridevan.module.ModuleManager;
import net.pridevan.module.Setting;
import net.pridevan.sky.CustomSky;
import net.pridevan.sky.SkyModule;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Client;
import standin.Console;

class SkyTest {
    @TempDir
    static Path dir;
    static Minecraft mc;
    static SkyModule sky;

    @BeforeAll
    static void start() throws Exception {
        System.setProperty("standin.gameDir", dir.toString());
        mc = Client.start();
        Console.run("world");
        sky = ModuleManager.SKY;
        Files.deleteIfExists(CustomSky.customFile());
    }

    @AfterAll
    static void reset() {
        sky.setEnabled(false);
        sky.theme.set(0);
    }

    /** How many of one kind a printed frame counts (its "kind xN" line). */
    static int count(String frame, String kind) {
        return frame.lines().filter(l -> l.startsWith(kind + " x"))
                .mapToInt(l -> Integer.parseInt(l.substring(kind.length() + 2))).sum();
    }

    @Test
    void themesReplaceTheGameSkyWithOneSphereDraw() {
        sky.setEnabled(false);
        String f = Console.run("frame");
        assertEquals(1, count(f, "sky.disc"), f);
        assertEquals(1, count(f, "sky.sunMoonStars"), f);

        sky.setEnabled(true);
        HashSet<String> draws = new HashSet<>();
        for (int t = 0; t < 6; t++) {
            sky.theme.set(t);
            sky.sunMoon.set(false);
            f = Console.run("frame");
            for (String k : new String[] {"sky.disc", "sky.sunrise", "sky.darkDisc", "sky.sunMoonStars"}) {
                assertEquals(0, count(f, k), sky.theme.current() + ": " + k);
            }
            assertEquals(1, count(f, "draw"), sky.theme.current());
            assertTrue(draws.addAll(f.lines().filter(l -> l.startsWith("draw ")).toList()), f);
            // The game's sun, moon and stars come back with sunMoon; the rest stays replaced.
            sky.sunMoon.set(true);
            f = Console.run("frame");
            assertEquals(1, count(f, "sky.sunMoonStars"), sky.theme.current());
            assertEquals(0, count(f, "sky.disc"), sky.theme.current());
        }
    }

    /** Clicks Import image, file (null: none, a cancel) at NITRO_SKY_IMAGE; runs until it is copied, or 3 s. */
    static void pick(byte[] file) throws Exception {
        Path p = Path.of(System.getenv("NITRO_SKY_IMAGE")), to = CustomSky.customFile();
        if (file == null) Files.deleteIfExists(p); else Files.write(p, file);
        ((Setting.Action) sky.settings.get(2)).run.run();
        for (int i = 0; i < 60 && !(Files.isRegularFile(to) && Arrays.equals(file, Files.readAllBytes(to))); i++) Console.run("tick 1");
    }

    @Test
    void importedImageIsCopiedAndDrawnByCustom() throws Exception {
        sky.setEnabled(true);
        sky.sunMoon.set(false);
        // Custom with no image has nothing to draw, so the game's sky stays.
        sky.theme.set(6);
        assertEquals(1, count(Console.run("frame"), "sky.disc"));

        // No file chosen (dialog cancelled): nothing changes.
        sky.theme.set(0);
        pick(null);
        assertEquals(0, sky.theme.get());
        assertFalse(Files.exists(CustomSky.customFile()));

        BufferedImage im = new BufferedImage(8, 4, BufferedImage.TYPE_INT_ARGB);
        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 4; y++) im.setRGB(x, y, 0xFF336699);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(im, "png", png);
        pick(png.toByteArray());
        assertEquals(6, sky.theme.get());
        assertArrayEquals(png.toByteArray(), Files.readAllBytes(CustomSky.customFile()));

        String f = Console.run("frame");
        assertEquals(0, count(f, "sky.disc"), f);
        assertEquals(1, count(f, "draw"), f);
        DynamicTexture tex = (DynamicTexture) mc.getTextureManager()
                .getTexture(Identifier.fromNamespaceAndPath("pridevan", "sky/custom"));
        assertEquals(0xFF336699, tex.getPixels().getPixel(3, 2));

        // A file that is not an image is copied, cannot be read, and the game's sky comes back.
        pick("not an image".getBytes());
        assertEquals(1, count(Console.run("frame"), "sky.disc"));
    }
}
