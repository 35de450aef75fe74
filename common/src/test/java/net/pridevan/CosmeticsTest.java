/*
 * Cosmetics through the start command: the mod menu's Cosmetics tab, the accessory
 * layer and cloth cape on the local player in a world, another player's cosmetics and emote from
 * the backend stand-in and the player's loadout there, the loadout file across a restart, and the
 * animation rules of wings and items.
 */
package net.pridevan;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Field;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.core.ClientAsset;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.PlayerModelType;
import net.minecraft.world.entity.player.PlayerSkin;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.pridevan.api.NitroApi;
import net.pridevan.cosmetics.Accessories;
import net.pridevan.cosmetics.Cosmetics;
import net.pridevan.cosmetics.WingRig;
import net.pridevan.gui.ModMenuScreen;
import net.pridevan.gui.PlayerPreview;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import standin.Client;
import standin.Console;
import standin.backend.NitroServer;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class CosmeticsTest {
    @TempDir
    static Path dir;

    record Text(String s, int x, int y) {}

    private static final Pattern TEXT = Pattern.compile("^text \"(.*)\" @ (-?\\d+),(-?\\d+) #");
    private static final Pattern COUNT = Pattern.compile("^(\\S+) x(\\d+)$");

    @BeforeAll
    static void start() throws Exception {
        System.setProperty("standin.gameDir", dir.toString());
        System.setProperty("nitro.api", "http://127.0.0.1:" + NitroServer.start(0));
        Client.start();
    }

    /** Texts of one printed frame, in draw order. */
    static List<Text> texts() {
        List<Text> out = new ArrayList<>();
        for (String l : Console.run("frame").split("\n")) {
            Matcher m = TEXT.matcher(l);
            if (m.find()) out.add(new Text(m.group(1), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3))));
        }
        return out;
    }

    static Map<String, Integer> counts() {
        Map<String, Integer> out = new HashMap<>();
        for (String l : Console.run("frame").split("\n")) {
            Matcher m = COUNT.matcher(l.trim());
            if (m.matches()) out.put(m.group(1), Integer.parseInt(m.group(2)));
        }
        return out;
    }

    static Text find(List<Text> f, String s) {
        return f.stream().filter(t -> t.s().equals(s)).findFirst().orElseThrow(() -> new AssertionError("no text " + s));
    }

    static long count(List<Text> f, String s) {
        return f.stream().filter(t -> t.s().equals(s)).count();
    }

    /** Clicks the middle of a label, hovering first: the menu adds card hits only under the mouse. */
    static void click(String label) {
        Text t = find(texts(), label);
        String at = (t.x() + label.length() * 3) + " " + (t.y() + 3);
        Console.run("mouse move " + at);
        Console.run("tick 1");
        Console.run("mouse click " + at);
        Console.run("tick 1");
    }

    static float yaw() throws Exception {
        Field f = ModMenuScreen.class.getDeclaredField("preview");
        f.setAccessible(true);
        return ((PlayerPreview) f.get(Minecraft.getInstance().screen)).yaw;
    }

    @Test
    @Order(1)
    void cosmeticsTabEquipsCapesAndAccessories() throws Exception {
        Console.run("key press rshift");
        Console.run("tick 1");
        Thread.sleep(300); // the menu's open slide
        click("Cosmetics");

        // Cape grid: None first, the capes canUse refuses marked Locked, the free one by rarity.
        List<Text> f = texts();
        assertTrue(find(f, "None").x() < find(f, "Pride").x() && find(f, "Pride").x() < find(f, "Aurora").x());
        assertEquals(2, count(f, "Locked"));
        assertTrue(count(f, "Rare") >= 1 && count(f, "LIVE") == 1);
        assertTrue(f.stream().anyMatch(t -> t.s().equals("No cape")));

        click("Aurora");
        assertEquals("none", Cosmetics.cape, "a locked cape does not equip");

        // Dragging the stage spins the preview; equipping a cape turns it back to the cape.
        Text cap = find(texts(), "No cape");
        Console.run("mouse move " + cap.x() + " " + (cap.y() - 120));
        Console.run("mouse press " + cap.x() + " " + (cap.y() - 120));
        Console.run("mouse move " + (cap.x() + 40) + " " + (cap.y() - 120));
        Console.run("mouse release " + (cap.x() + 40) + " " + (cap.y() - 120));
        assertNotEquals(160f, yaw(), 1f);
        Console.run("tick 100"); // let the spin's momentum die down
        click("Pride");
        assertEquals("pride", Cosmetics.cape);
        assertEquals(160f, yaw(), 0.5f);
        f = texts();
        assertEquals(1, count(f, "Pride Cape"));

        // The elytra toggle is saved at once.
        click("Show cape design on elytra");
        assertTrue(Cosmetics.elytra);
        assertTrue(Files.readString(dir.resolve("config/pridevan-cosmetics.json")).contains("\"elytra\":true"));

        // Each type pill lists its catalog items.
        String[][] pills = {{"Hats", "Top Hat"}, {"Wings", "Angel Wings"}, {"Sneakers", "Sneakers"},
                {"Pets", "Wyvern"}, {"Bodywear", "Rocket Pack"}, {"Tiny Me", "Tiny Me"}};
        for (String[] p : pills) {
            click(p[0]);
            // Where the pill and the item share a name, the card is the second one.
            assertTrue(count(texts(), p[1]) > (p[0].equals(p[1]) ? 1 : 0), p[0]);
        }

        // A free hat equips and the caption names it with its rarity; a locked one stays off.
        click("Hats");
        click("Crown");
        assertEquals("none", Cosmetics.equipped().hat());
        click("Top Hat");
        assertEquals("tophat", Cosmetics.equipped().hat());
        f = texts();
        assertEquals(2, count(f, "Top Hat"), "card and caption");
        assertEquals(2, count(f, "Rare"), "card tag and caption rarity");

        Console.run("key press esc");
        Console.run("tick 1");
        assertFalse(Minecraft.getInstance().screen instanceof ModMenuScreen);
    }

    static void wear(boolean on) {
        Cosmetics.equip(on ? "pride" : "none");
        Cosmetics.equip("hat", on ? "tophat" : "none");         // textured model: 1 part
        Cosmetics.equip("wings", on ? "demon" : "none");        // rigged: 3 bones a side
        Cosmetics.equip("shoes", on ? "sneakers" : "none");     // textured, once per leg
        Cosmetics.equip("pet", on ? "wyvern" : "none");         // 4 VOX pieces
        Cosmetics.equip("body", on ? "flamehands" : "none");    // Blender mesh: @rightArm, @leftArm
        Cosmetics.equip("companion", on ? "tiny_me" : "none");  // the player model again
    }

    /** What the equipped loadout adds to a frame. */
    static Map<String, Integer> added() {
        wear(false);
        Map<String, Integer> bare = counts();
        wear(true);
        Map<String, Integer> dressed = counts();
        wear(false);
        Map<String, Integer> d = new HashMap<>();
        for (String k : List.of("modelPart", "geometry", "model", "cape"))
            d.put(k, dressed.getOrDefault(k, 0) - bare.getOrDefault(k, 0));
        return d;
    }

    @Test
    @Order(2)
    void localPlayerWearsTheLoadoutByArmourRules() throws Exception {
        Console.run("world");
        Console.run("tick 2");
        Minecraft mc = Minecraft.getInstance();
        mc.options.setCameraType(CameraType.THIRD_PERSON_BACK);

        // Unpaid, only the free cape, top hat and sneakers are worn; bought, the rest is too.
        Map<String, Integer> d = added();
        assertEquals(1 + 2, d.get("modelPart"));
        assertEquals(1, d.get("geometry"), "cloth cape");
        assertEquals(0, d.get("model"));
        String me = mc.getUser().getProfileId().toString();
        for (String[] t : new String[][] {{"wings", "demon"}, {"wings", "butterfly"}, {"pet", "wyvern"}, {"body", "flamehands"}, {"companion", "tiny_me"}})
            Grants.grant(me, t[0], t[1]);
        NitroApi.refresh(true);
        for (int i = 0; i < 50 && !NitroApi.canUse("companion", "tiny_me"); i++) Thread.sleep(100);

        d = added();
        assertEquals(1 + 2 + 4, d.get("modelPart"));
        assertEquals(6 + 2 + 1, d.get("geometry"), "wings, flame hands, cloth cape");
        assertEquals(1, d.get("model"), "Tiny Me");
        assertEquals(0, d.get("cape"), "no flat vanilla cape");
        Map<String, Integer> bare = counts();
        Cosmetics.equip("wings", "butterfly");
        d = counts();
        Cosmetics.equip("wings", "none");
        assertEquals(List.of(2, 2 * 2 * 24), List.of(d.get("geometry") - bare.getOrDefault("geometry", 0),
                d.get("vertex") - bare.get("vertex")), "mesh wings: a copy a side, each two boxes");

        // A helmet hides the hat, elytra the wings and the cape, boots the shoes.
        mc.player.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.DIAMOND_HELMET));
        mc.player.setItemSlot(EquipmentSlot.CHEST, new ItemStack(Items.ELYTRA));
        mc.player.setItemSlot(EquipmentSlot.FEET, new ItemStack(Items.DIAMOND_BOOTS));
        d = added();
        assertEquals(4, d.get("modelPart"));
        assertEquals(2, d.get("geometry"));
        assertEquals(1, d.get("model"));
        mc.player.setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY);
        mc.player.setItemSlot(EquipmentSlot.CHEST, ItemStack.EMPTY);
        mc.player.setItemSlot(EquipmentSlot.FEET, ItemStack.EMPTY);
    }

    static String as(UUID who, String path, String body) throws Exception {
        var b = HttpRequest.newBuilder(URI.create(System.getProperty("nitro.api") + path))
                .header("X-Nitro-User", who.toString()).header("X-Nitro-Name", "Alex");
        if (body != null) b.POST(HttpRequest.BodyPublishers.ofString(body));
        return HttpClient.newHttpClient().send(b.build(), HttpResponse.BodyHandlers.ofString()).body();
    }

    @Test
    @Order(3)
    void playersSeeEachOthersLoadoutThroughTheBackend() throws Exception {
        Minecraft mc = Minecraft.getInstance();
        UUID alex = UUID.randomUUID();
        // Alex owns the demon wings; the top hat is free, the wyvern is not.
        Grants.grant(alex.toString(), "wings", "demon");
        as(alex, "/api/cosmetics/equip", "{\"hat\":\"tophat\",\"wings\":\"demon\",\"pet\":\"wyvern\"}");
        as(alex, "/api/emote", "{\"id\":\"wave\"}");
        mc.level.addEntity(new RemotePlayer(mc.level, alex, "Alex"));
        Map<String, Integer> before = counts();
        for (int i = 0; i < 50 && NitroApi.equipped(alex) == null; i++) {
            Console.run("tick 20");
            Thread.sleep(100);
        }
        Map<String, Integer> after = counts();
        assertEquals("none", NitroApi.equipped(alex).pet());
        assertEquals("wave", NitroApi.dancing(alex).id());
        assertEquals(1, after.getOrDefault("modelPart", 0) - before.getOrDefault("modelPart", 0), "top hat");
        assertEquals(6, after.getOrDefault("geometry", 0) - before.getOrDefault("geometry", 0), "rigged wings");

        // The player's loadout reaches the backend, where Alex reads it.
        Cosmetics.equip("wings", "demon");
        String players = "/api/players?uuids=" + mc.getUser().getProfileId();
        String w = "\"wings\":\"demon\"", seen = "";
        for (int i = 0; i < 10 && !(seen = as(alex, players, null)).contains(w); i++) Console.run("tick 20");
        assertTrue(seen.contains(w), seen);
    }

    @Test
    @Order(4)
    void loadoutSurvivesARestartAndReachesTheSkin() {
        Cosmetics.equip("pride");
        Cosmetics.equip("wings", "crystalwings");
        Cosmetics.elytra = true;
        Cosmetics.save();
        Cosmetics.cape = "none";
        Cosmetics.wings = "none";
        Cosmetics.elytra = false;
        Cosmetics.init();
        assertEquals("pride", Cosmetics.cape);
        assertEquals("crystalwings", Cosmetics.equipped().wings());
        assertTrue(Cosmetics.elytra);

        // The cape goes into the skin, and onto the elytra only while elytra is on.
        var own = new ClientAsset.Texture(Identifier.withDefaultNamespace("textures/entity/elytra.png"));
        var skin = new PlayerSkin(null, null, own, PlayerModelType.WIDE, true);
        Identifier tex = Cosmetics.current().texture();
        assertEquals(tex, Cosmetics.apply(skin).cape().texturePath());
        assertEquals(tex, Cosmetics.apply(skin).elytra().texturePath());
        Cosmetics.elytra = false;
        assertEquals(own, Cosmetics.apply(skin).elytra());
        Cosmetics.equip("none");
        assertSame(skin, Cosmetics.apply(skin));
    }

    @Test
    @Order(5)
    void wingsBeatAndItemsMoveByTheirRules() {
        // Wings beat with the phase, the elbow trailing, faster with motion; gliding beats small,
        // crouching folds them back.
        WingRig.Pose up = WingRig.pose(1.6, 0, 0), down = WingRig.pose(-1.6, 0, 0), crouch = WingRig.pose(1.6, 0, 2);
        float glide = WingRig.pose(1.6, 0, 1).raise() - WingRig.pose(-1.6, 0, 1).raise();
        assertTrue(up.raise() - down.raise() > glide && glide > 0 && WingRig.rate(1, 0) > WingRig.rate(0, 0));
        assertTrue(WingRig.pose(1.8, 0, 0).elbow() > up.elbow() && crouch.sweep() > up.sweep() && crouch.elbow() > up.elbow());
        // VOX pieces spin their degrees a second and flap twice a second; pets look around.
        for (String[] it : new String[][] {{"hat", "crown"}, {"pet", "wyvern"}})
            for (var p : Accessories.pieces(Accessories.find(it[0], it[1]))) {
                Accessories.animate(p, 1.125f);
                assertEquals(Math.toRadians(p.vox().spin() * 1.125), p.root().yRot, 1e-4);
                assertEquals(p.vox().flap(), p.root().zRot, 1e-4);
                Accessories.animate(p, 1.375f);
                assertEquals(-p.vox().flap(), p.root().zRot, 1e-4);
            }
        var bee = Accessories.find("pet", "bee");
        var m = Accessories.model(bee);
        Accessories.animate(bee, m, 1);
        float y = m.yRot;
        Accessories.animate(bee, m, 2);
        assertNotEquals(y, m.yRot);
    }
}
