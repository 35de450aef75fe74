/*
 * The joins and the title swap, driven as the start command drives the
 * client: the mod loads through the loader stand-in, the emote wheel, emote playback, the Emotes
 * tab, Zoom, Perspective, and Fullbright / No Hurt Cam / Low Fire acting on the stand-in's frame.
 * The backend stand-in runs so that playing an emote can be seen on it.
 */
package net.pridevan;

import static org.junit.jupiter.api.Assertions.*;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.Camera;
import net.minecraft.client.CameraType;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.locale.Language;
import net.pridevan.cosmetics.Emotes;
import net.pridevan.gui.EmoteWheelScreen;
import net.pridevan.gui.NitroTitleScreen;
import net.pridevan.module.Module;
import net.pridevan.module.ModuleManager;
import net.pridevan.modules.FeatureModules;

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

/**
 * The tests share one client, one world and one backend, all started once in start, and run in the
 * order their Order annotations give. Later tests depend on what earlier ones leave behind: the
 * world entered by world(), the camera type and module toggles. Most tests therefore put back what
 * they change, for example walking to end an emote or toggling an option a second time.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class JoinsTest {
    /**
     * Set once in start and read by every test and helper.
     */
    static Minecraft mc;
    /**
     * Captured straight after start, before any test can change the screen, so the title test can
     * check what the client opened first.
     */
    static Screen firstScreen;

    @BeforeAll
    static void start(@TempDir Path dir) throws Exception {
        System.setProperty("standin.gameDir", dir.toString());
        System.setProperty("nitro.api", "http://127.0.0.1:" + NitroServer.start(0));
        mc = Client.start();
        firstScreen = mc.screen;
    }

    static String run(String command) {
        return Console.run(command);
    }

    static Frame frame() {
        // Runs the frame command and then reads Frame.current, so the result is the frame that
        // command just printed.
        run("frame");
        return Frame.current;
    }

    /** Points at a drawn text, lets a frame see the pointer there, then clicks it. */
    static void click(Frame.Text t) {
        // The offset of 4 right and 3 down lands inside the label's first characters rather than
        // on its corner.
        String at = (t.x() + 4) + " " + (t.y() + 3);
        run("mouse move " + at);
        run("frame");
        run("mouse click " + at);
    }

    static void world() {
        // A world is entered only when none is loaded, so a test can run on its own or after
        // others without opening a second world.
        if (mc.level == null) run("world");
    }

    /** One step forward: stops whatever emote plays. */
    static void walk() {
        run("key hold w");
        run("tick 1");
        run("key release w");
    }

    /** Opens the wheel with B and picks a slot with a number key. */
    static void wheelKey(String key) {
        // B stays held while the number key is pressed and is released last; releasing B is what
        // closes the wheel.
        run("key hold b");
        run("tick 1");
        run("key press " + key);
        run("key release b");
    }

    static float fov() {
        // Takes the first event starting with "fov " in a fresh frame and parses the rest, so "fov
        // 17.5" gives 17.5f. orElseThrow fails the test if the frame printed no fov.
        return Float.parseFloat(frame().events.stream().filter(e -> e.startsWith("fov ")).findFirst().orElseThrow().substring(4));
    }

    static <M extends Module> M module(Class<M> type) {
        // Returns the first registered module of the given class; this is used for modules that
        // ModuleManager has no field for.
        return type.cast(ModuleManager.ALL.stream().filter(type::isInstance).findFirst().orElseThrow());
    }

    static String backendPlayer() throws Exception {
        String uuid = mc.getUser().getProfileId().toString();
        HttpRequest req = HttpRequest.newBuilder(URI.create(System.getProperty("nitro.api") + "/api/players?uuids=" + uuid))
                .header("X-Nitro-User", uuid).header("X-Nitro-Name", mc.getUser().getName()).build();
        return HttpClient.newHttpClient().send(req, HttpResponse.BodyHandlers.ofString()).body();
    }

    /** The right arm's roll in degrees, as the frame prints the player's model its renderer posed. */
    static int posedArm() {
        // The group takes the third of the three numbers after rightArm= on the Player model line,
        // so "rightArm=0,0,35 " yields 35.
        Matcher m = Pattern.compile("model Player .* rightArm=-?\\d+,-?\\d+,(-?\\d+) ").matcher(run("frame"));
        assertTrue(m.find(), "the player is drawn");
        return Integer.parseInt(m.group(1));
    }

    @Test
    @Order(1)
    void modLoadsWithItsKeysAndTheirNames() {
        // All seven pridevan keys must share the pridevan:main category, and each name must
        // translate to something other than itself, meaning it has a language entry.
        List<KeyMapping> keys = KeyMapping.all().stream().filter(k -> k.getName().startsWith("key.pridevan.")).toList();
        assertEquals(7, keys.size());
        for (KeyMapping k : keys) {
            assertEquals("pridevan:main", k.getCategory().id().toString());
            assertNotEquals(k.getName(), Language.getInstance().getOrDefault(k.getName()));
        }
        assertEquals("Nitro Client", keys.get(0).getCategory().label());
    }

    @Test
    @Order(2)
    void titleScreenIsTheModsUnlessTheVanillaMenuIsAsked() throws Exception {
        assertInstanceOf(NitroTitleScreen.class, firstScreen);
        // The 600 ms sleep is a margin over the intro's 500 ms end.
        run("mouse click 480 4");   // skips the intro, which then ends within 500 ms
        Thread.sleep(600);
        click(frame().find("Vanilla menu"));
        assertEquals(TitleScreen.class, mc.screen.getClass());
        click(frame().find("Nitro menu"));
        assertInstanceOf(NitroTitleScreen.class, mc.screen);
        // Once Nitro menu has been chosen, a plain TitleScreen set by the game is swapped for the
        // mod's screen.
        mc.setScreen(new TitleScreen());   // the game opening its title screen again
        assertInstanceOf(NitroTitleScreen.class, mc.screen);
    }

    @Test
    @Order(3)
    void emoteWheelPreviewsPlaysPagesAndCloses() {
        world();
        run("key hold b");
        run("tick 1");
        assertInstanceOf(EmoteWheelScreen.class, mc.screen);
        run("mouse move 480 174");   // the top slice: slot 0
        run("tick 1");
        // Hovering only previews the emote; it becomes active when B is released with that slot
        // under the pointer.
        assertEquals("groove", Emotes.preview().id);
        run("key release b");
        run("tick 1");
        assertNull(mc.screen);
        assertEquals("groove", Emotes.active().id);

        run("key hold b");
        run("tick 1");
        run("mouse move 580 274");   // the right slice: slot 2
        run("frame");
        run("mouse click 580 274");
        run("key release b");
        assertEquals("twirl", Emotes.active().id);

        // Ten free emotes make two pages; the second starts with think, then tpose.
        run("key hold b");
        run("tick 1");
        // One scroll notch down turns to the second page. The preview then shows that page's first
        // emote, think, and key 2 picks its second slot, tpose.
        run("mouse scroll 480 174 -1");
        assertTrue(frame().shows("Scroll for more emotes"));
        assertEquals("think", Emotes.preview().id);
        run("key press 2");
        run("key release b");
        assertEquals("tpose", Emotes.active().id);

        run("key hold b");
        run("tick 1");
        // A right click closes the wheel without changing the emote. tpose keeps playing until
        // walk stops it, so the next test starts with no emote.
        run("mouse click 480 174 right");
        run("key release b");
        assertNull(mc.screen);
        assertEquals("tpose", Emotes.active().id);
        walk();
    }

    @Test
    @Order(4)
    void emotePlaysInThirdPersonIsSharedPosesThePlayerAndStops() throws Exception {
        world();
        walk();
        mc.options.setCameraType(CameraType.FIRST_PERSON);
        wheelKey("1");
        assertEquals("groove", Emotes.active().id);
        assertEquals(CameraType.THIRD_PERSON_FRONT, mc.options.getCameraType());
        // Polls up to 40 times, 50 ms apart (about 2 s), because the emote may not reach the
        // backend at once.
        for (int i = 0; i < 40 && !backendPlayer().contains("\"groove\""); i++) Thread.sleep(50);
        assertTrue(backendPlayer().contains("\"groove\""));
        assertTrue(frame().count("model") > 0);   // the player is drawn in third person

        // The player's renderer poses its model each frame, following the emote over time.
        Set<Integer> arm = new HashSet<>();
        // The first sleep lets the emote leave its starting pose. Three samples taken 120 ms apart
        // must each be above 5 degrees and include at least two different values, which shows the
        // pose changes over time.
        Thread.sleep(250);
        for (int i = 0; i < 3; i++) {
            int z = posedArm();
            assertTrue(z > 5, "arm raised: " + z);
            arm.add(z);
            Thread.sleep(120);
        }
        assertTrue(arm.size() > 1);

        walk();
        assertNull(Emotes.active());
        assertEquals(CameraType.FIRST_PERSON, mc.options.getCameraType());
        Thread.sleep(300);   // the fade-out is over
        mc.options.setCameraType(CameraType.THIRD_PERSON_BACK);   // so the player is drawn
        // With the emote stopped and faded out, the arm roll reads 0, the rest pose.
        assertEquals(0, posedArm());
        mc.options.setCameraType(CameraType.FIRST_PERSON);

        wheelKey("1");
        // Attacking with the left button ends the emote, just as walking does.
        run("mouse press 480 270");   // attack
        run("tick 1");
        run("mouse release 480 270");
        assertNull(Emotes.active());

        wheelKey("6");   // nod, a 0.6 s one-shot
        assertEquals("nod", Emotes.active().id);
        // 700 ms covers the 0.6 s length, and the tick after it lets the client see the end. A
        // finished one-shot restores first person.
        Thread.sleep(700);
        run("tick 1");
        assertNull(Emotes.active());
        assertEquals(CameraType.FIRST_PERSON, mc.options.getCameraType());
    }

    @Test
    @Order(5)
    void emotesTabGroupsUsableEmotesPreviewsAndPlays() throws Exception {
        world();
        run("key press rshift");
        run("tick 1");
        Thread.sleep(250);   // the menu's opening slide is over
        click(frame().find("Emotes"));
        Frame f = frame();
        assertTrue(f.find("Groove").y() < f.find("Wave").y() && f.find("Wave").y() < f.find("Dab").y());
        assertFalse(f.shows("Robot"));   // not free, so not usable unpaid
        click(f.find("Wave"));
        assertEquals("wave", Emotes.preview().id);
        click(frame().find("Play in world"));
        assertNull(mc.screen);
        assertEquals("wave", Emotes.active().id);
        walk();
    }

    @Test
    @Order(6)
    void zoomDividesFovSmoothlyScrollsAndSlowsTurning() {
        world();
        assertEquals(70f, fov(), 0.01f);
        run("key hold c");
        run("tick 1");
        // Two frames in a row show the FOV falling below 70 but still above 20, short of its 17.5
        // target, so the zoom eases in. After 40 ticks it settles at 70/4 = 17.5.
        float first = fov(), second = fov();
        assertTrue(first < 70f && second < first && second > 20f, first + " then " + second);
        run("tick 40");
        assertEquals(70f / 4f, fov(), 0.1f);

        int slot = mc.player.getInventory().getSelectedSlot();
        // One scroll up while zoomed raises the divisor from 4 to 4.6 (70/4.6 ≈ 15.2), and the
        // hotbar slot stays put.
        run("mouse scroll 480 270 1");
        run("tick 40");
        assertEquals(70f / 4.6f, fov(), 0.1f);
        assertEquals(slot, mc.player.getInventory().getSelectedSlot());
        float yaw = mc.player.getYRot();
        run("mouse move 580 270");
        run("frame");
        // The 100-pixel move is worth 15 degrees unzoomed, as the Perspective test shows, but here
        // it turns the player only 15/4.6 ≈ 3.26 degrees.
        assertEquals(15f / 4.6f, mc.player.getYRot() - yaw, 0.05f);
        run("key release c");
        run("tick 40");
        assertEquals(70f, fov(), 0.01f);

        // With cinematic on, smoothCamera is set only while c is held. The option is toggled back
        // afterwards so later tests keep the default.
        ModuleManager.ZOOM.cinematic.toggle();
        run("key hold c");
        run("tick 1");
        assertTrue(mc.options.smoothCamera);
        run("key release c");
        run("tick 1");
        assertFalse(mc.options.smoothCamera);
        ModuleManager.ZOOM.cinematic.toggle();
    }

    @Test
    @Order(7)
    void perspectiveOrbitsTheCameraWhileThePlayerKeepsFacing() {
        world();
        FeatureModules.Perspective perspective = module(FeatureModules.Perspective.class);
        mc.options.setCameraType(CameraType.FIRST_PERSON);
        // The pointer is moved and a frame drawn first so the next move is measured from 480,270.
        // Yaw and pitch are zeroed so the expected angles are absolute.
        run("mouse move 480 270");
        run("frame");
        mc.player.setYRot(0f);
        mc.player.setXRot(0f);
        run("key hold lalt");
        run("tick 1");
        assertEquals(CameraType.THIRD_PERSON_BACK, mc.options.getCameraType());
        // Moving 100 px right and 100 px down orbits the camera 15 degrees in yaw and 15 in pitch,
        // while the player's rotation stays at 0.
        run("mouse move 580 370");
        run("frame");
        Camera camera = mc.gameRenderer.getMainCamera();
        assertEquals(0f, mc.player.getYRot());
        assertEquals(0f, mc.player.getXRot());
        assertEquals(15f, camera.getYRot(), 0.01f);
        assertEquals(15f, camera.getXRot(), 0.01f);
        // With invert on, another 100 px down brings the pitch from 15 back to 0, so vertical
        // movement is reversed.
        perspective.invert.toggle();
        run("mouse move 580 470");
        run("frame");
        assertEquals(0f, camera.getXRot(), 0.01f);
        perspective.invert.toggle();

        run("key release lalt");
        run("tick 1");
        assertEquals(CameraType.FIRST_PERSON, mc.options.getCameraType());
        // After alt is released the orbit is gone, and a 100 px move left turns the player itself,
        // to -15.
        run("mouse move 480 470");
        run("frame");
        assertEquals(-15f, mc.player.getYRot(), 0.01f);
    }

    @Test
    @Order(8)
    void fullbrightNoHurtCamAndLowFireActOnlyWhileEnabled() {
        world();
        Module bright = module(FeatureModules.Fullbright.class), noHurt = module(FeatureModules.NoHurtCam.class);
        // The lightmap reads 1.00 only while Fullbright is enabled.
        assertFalse(frame().has("lightmap", "1.00"));
        bright.setEnabled(true);
        assertTrue(frame().has("lightmap", "1.00"));
        bright.setEnabled(false);

        mc.player.hurt(1f);
        // hurt starts the hurt animation, but a hurtBob entry is printed only while No Hurt Cam is
        // off.
        assertEquals(0, frame().count("hurtBob"));   // No Hurt Cam is on by default
        noHurt.setEnabled(false);
        assertEquals(1, frame().count("hurtBob"));
        noHurt.setEnabled(true);

        mc.player.setRemainingFireTicks(100);
        // With 100 fire ticks and Low Fire enabled, the fire entry reads -0.30; with Low Fire
        // disabled it reads 0.00.
        assertTrue(frame().has("fire", "-0.30"));
        ModuleManager.LOW_FIRE.setEnabled(false);
        assertTrue(frame().has("fire", "0.00"));
        ModuleManager.LOW_FIRE.setEnabled(true);
        mc.player.setRemainingFireTicks(0);
    }
}
