/*
 * The backend through the client as the start command runs it, against the backend
 * stand-in started in this JVM: the friends screen, sync cadence and toasts, the partners' tooltip
 * on the rail, and friends going unavailable. Other accounts act over plain HTTP, as with curl.
 * The tests share one client and run in order.
 */
package net.pridevan;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.pridevan.api.NitroApi;
import net.pridevan.friends.Friends;
import net.pridevan.gui.FriendsScreen;
import net.pridevan.gui.NitroTitleScreen;
import net.pridevan.module.ModuleManager;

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
class BackendTest {
    @TempDir
    static Path dir;

    static final HttpClient HTTP = HttpClient.newHttpClient();
    static final String ALEX = UUID.randomUUID().toString(), BOB = UUID.randomUUID().toString(),
            CARA = UUID.randomUUID().toString();
    static String api, me, squad;
    static Minecraft mc;

    @BeforeAll
    static void start() throws Exception {
        NitroServer.addPartner("Cubeville", "play.cubeville.test", 0xFF22AA55, 42);
        api = "http://127.0.0.1:" + NitroServer.start(0);
        System.setProperty("nitro.api", api);
        System.setProperty("standin.gameDir", dir.toString());
        me = UUID.nameUUIDFromBytes("OfflinePlayer:Player".getBytes(StandardCharsets.UTF_8)).toString();
        // Before the client's first sync: Cara is a friend, online, and has written to the player.
        as(me, "Player", "/api/chat/sync?state=launcher", null);
        as(CARA, "Cara", "/api/friends/add", body("name", "Player"));
        as(me, "Player", "/api/friends/accept", body("uuid", CARA));
        as(CARA, "Cara", "/api/chat/send", body("chat", dm(CARA), "text", "backlog"));
        as(CARA, "Cara", "/api/chat/sync?state=launcher", null);
        mc = Client.start();
        Console.run("world");
        until(() -> Friends.friends().size() == 1 && !Friends.messages(dm(CARA)).isEmpty());
    }

    static JsonObject as(String uuid, String name, String path, String body) {
        var b = HttpRequest.newBuilder(URI.create(api + path)).header("X-Nitro-User", uuid).header("X-Nitro-Name", name);
        if (body != null) b.POST(HttpRequest.BodyPublishers.ofString(body));
        try {
            return JsonParser.parseString(HTTP.send(b.build(), HttpResponse.BodyHandlers.ofString()).body()).getAsJsonObject();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static String body(Object... kv) {
        var o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], new Gson().toJsonTree(kv[i + 1]));
        return o.toString();
    }

    static String dm(String other) {
        return me.compareTo(other) < 0 ? "dm_" + me + "_" + other : "dm_" + other + "_" + me;
    }

    static boolean has(String chat, String text) {
        return Friends.messages(chat).stream().anyMatch(m -> m.text().equals(text));
    }

    /** Ticks and renders (which run queued callbacks) until ok holds, for at most 15 s. */
    static void until(BooleanSupplier ok) throws InterruptedException {
        long end = System.currentTimeMillis() + 15_000;
        while (!ok.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end, "timed out");
            Console.run("tick 1");
            frame();
            Thread.sleep(20);
        }
    }

    static String frame() {
        return Console.run("frame");
    }

    /** Where the last drawn string equal to text sits (screens draw after the HUD). */
    static int[] pos(String frame, String text) {
        Matcher m = Pattern.compile("text \"" + Pattern.quote(text) + "\" @ (-?\\d+),(-?\\d+)").matcher(frame);
        int[] at = null;
        while (m.find()) at = new int[]{Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2))};
        assertNotNull(at, text + " not drawn:\n" + frame);
        return at;
    }

    static void click(int x, int y) {
        Console.run("mouse click " + x + " " + y);
    }

    @Test
    @Order(1)
    void friendsScreenShowsRequestsGroupsAndFriends() throws Exception {
        String f = frame();
        assertFalse(f.contains("backlog") || f.contains("is online"), "the first sync raises no toasts");
        as(ALEX, "Alex", "/api/chat/sync?state=game&server=play.test", null);
        as(ALEX, "Alex", "/api/friends/add", body("name", "Player"));
        as(BOB, "Bob", "/api/friends/add", body("name", "Player"));
        squad = as(ALEX, "Alex", "/api/chat/group", body("name", "Squad", "members", List.of("Player", "Cara")))
                .get("id").getAsString();
        Console.run("key press j");
        Console.run("tick 1");
        assertInstanceOf(FriendsScreen.class, mc.screen);
        until(() -> Friends.incoming().size() == 2 && Friends.chat(squad) != null);
        f = frame();
        for (String s : List.of("REQUESTS", "GROUPS", "Squad", "3 people", "FRIENDS", "Cara", "In the launcher"))
            assertTrue(f.contains(s), s);
        // Accept (+) Alex, decline (x) Bob: the buttons sit at the right end of each request row.
        click(335, pos(f, "Alex")[1] + 4);
        click(357, pos(f, "Bob")[1] + 4);
        until(() -> Friends.incoming().isEmpty() && Friends.friends().size() == 2);
        f = frame();
        assertTrue(f.contains("You and Alex") && f.contains("Playing on play.test"), f);
        // The sync reports where the player is, and Alex sees it.
        assertTrue(as(ALEX, "Alex", "/api/chat/sync?state=game&server=play.test", null).getAsJsonArray("friends")
                .toString().contains("\"server\":\"Singleplayer\""));
    }

    @Test
    @Order(2)
    void addByNameWithTabBackspaceAndPaste() throws Exception {
        Console.run("key press tab");
        Console.run("type Zedx");
        Console.run("key press backspace");
        Console.run("key press enter");
        until(() -> frame().contains("text \"No player named Zed\" @"));
        assertTrue(frame().matches("(?s).*\"No player named Zed\" @ \\d+,\\d+ #FFFF5D5D.*"), "shown in red");
        // Pasting keeps word characters only: "B o\nb!" adds Bob.
        mc.keyboardHandler.setClipboard("B o\nb!");
        Console.run("key hold lctrl");
        Console.run("key press v");
        Console.run("key release lctrl");
        Console.run("key press enter");
        until(() -> Friends.outgoing().size() == 1);
        assertTrue(frame().contains("Bob  waiting"));
        Console.run("key press tab");
    }

    @Test
    @Order(3)
    void chatSendsReadsAndScrolls() throws Exception {
        String dm = Friends.dmId(ALEX);
        click(260, pos(frame(), "Alex")[1] + 2);
        until(() -> dm.equals(Friends.openChat));
        Console.run("type hello there");
        Console.run("key press enter");
        until(() -> has(dm, "hello there"));
        assertTrue(frame().contains("\"hello there\""));
        // Unread in a chat that is not open, cleared once it is opened.
        as(ALEX, "Alex", "/api/chat/send", body("chat", squad, "text", "group ping"));
        until(() -> Friends.chat(squad).unread() == 1);
        click(260, pos(frame(), "Squad")[1] + 2);
        until(() -> Friends.chat(squad).unread() == 0);
        for (int i = 0; i < 30; i++) as(ALEX, "Alex", "/api/chat/send", body("chat", squad, "text", "line " + i));
        until(() -> has(squad, "line 29") && Friends.chat(squad).unread() == 0);
        String f = frame();
        assertTrue(f.contains("\"line 29\"") && !f.contains("\"line 0\""));
        Console.run("mouse scroll 600 300 20");
        f = frame();
        assertTrue(f.contains("\"line 0\"") && !f.contains("\"line 29\""), "scrolled to the oldest");
        Console.run("key press esc");
        assertNull(mc.screen);
        assertNull(Friends.openChat);
    }

    /** Syncs in ms of wall time after one: Alex keeps one new message waiting, so each brings one. */
    static int syncs(String dm, String tag, long ms) throws Exception {
        as(ALEX, "Alex", "/api/chat/send", body("chat", dm, "text", tag + 0));
        until(() -> has(dm, tag + 0));
        int n = 0;
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Console.run("tick 1"))
            if (has(dm, tag + n)) as(ALEX, "Alex", "/api/chat/send", body("chat", dm, "text", tag + ++n));
        return n - 1;
    }

    @Test
    @Order(4)
    void syncCadenceToastsAndPopupsSetting() throws Exception {
        String dm = Friends.dmId(ALEX);
        // A write makes the next tick sync; after that the closed screen syncs every 8 s. Syncs
        // start a timer apart however slow the machine; the lower bounds leave seconds for it.
        Friends.read(dm);
        int n = syncs(dm, "closed ", 12_000);
        assertTrue(n >= 1 && n <= 2, "closed: " + n);
        // Open (on the Squad chat): every 3 s, where 8 s would be once at most.
        Console.run("key press j");
        n = syncs(dm, "open ", 9_000);
        assertTrue(n >= 2 && n <= 4, "open: " + n);
        // No toast for the open chat or one's own message; at most four, for six seconds.
        as(ALEX, "Alex", "/api/chat/send", body("chat", squad, "text", "quiet here"));
        as(me, "Player", "/api/chat/send", body("chat", dm, "text", "own words"));
        for (int i = 1; i <= 5; i++) as(ALEX, "Alex", "/api/chat/send", body("chat", dm, "text", "spam " + i));
        until(() -> has(dm, "spam 5") && has(squad, "quiet here"));
        Console.run("key press esc");
        String f = frame();
        for (int i = 2; i <= 5; i++) assertTrue(f.contains("\"spam " + i + "\""), "spam " + i);
        assertFalse(f.contains("spam 1") || f.contains("quiet here") || f.contains("own words"), f);
        Thread.sleep(6_100);
        assertFalse(frame().contains("spam"), "toasts expire after 6 s");
        ModuleManager.FRIENDS.popups.toggle();
        as(ALEX, "Alex", "/api/chat/send", body("chat", dm, "text", "hush"));
        Console.run("tick 1");
        Friends.read(dm);
        until(() -> has(dm, "hush"));
        assertFalse(frame().contains("hush"), "popups off");
    }

    static int parts(String frame) {
        Matcher m = Pattern.compile("(?m)^(modelPart|model|geometry) x(\\d+)$").matcher(frame);
        int n = 0;
        while (m.find()) n += Integer.parseInt(m.group(2));
        return n;
    }

    @Test
    @Order(5)
    void partnerRailShowsTheBackendsPartners() throws Exception {
        until(() -> !NitroApi.partners().isEmpty());
        mc.setScreen(new NitroTitleScreen());
        Thread.sleep(2_600); // the intro, if it has not played yet, and the rail sliding in
        Console.run("mouse move 17 270");
        Console.run("tick 10");
        assertTrue(frame().contains("Cubeville, 42 playing"));
    }

    @Test
    @Order(6)
    void listTakesClicksOnlyWhereItShowsARow() throws Exception {
        // Eleven requests reach past the list's bottom (y 388); nine more groups let it scroll far.
        for (int i = 0; i < 11; i++) as(UUID.randomUUID().toString(), "Req" + i, "/api/friends/add", body("name", "Player"));
        for (int i = 0; i < 9; i++) as(ALEX, "Alex", "/api/chat/group", body("name", "G" + i, "members", List.of("Player")));
        mc.setScreen(null);
        FriendsScreen.openNext(dm(CARA));
        Console.run("key press j");
        until(() -> Friends.incoming().size() == 11 && Friends.chats().stream().filter(Friends.Chat::group).count() == 10);
        // One notch down, the last request shows its top 7 px; a click on the status line under
        // the list accepts no one.
        Console.run("mouse scroll 260 300 -1");
        int[] note = pos(frame(), "Add a friend");
        click(335, note[1] + 3);
        assertTrue(frame().contains("text \"Add a friend\""), "no request accepted");
        // Squad's row 10 px above the list's top (y 134): a click in the gap under what shows of
        // it, above the next group's row, opens nothing.
        Console.run("mouse scroll 260 300 -16.5");
        int row = pos(frame(), "Squad")[1] - 4;
        assertEquals(124, row);
        click(260, row + 27);
        frame();
        assertEquals(dm(CARA), Friends.openChat);
    }

    @Test
    @Order(7)
    void noAnswerMakesFriendsUnavailable() throws Exception {
        mc.setScreen(null);
        int dead;
        try (var s = new ServerSocket(0)) {
            dead = s.getLocalPort();
        }
        System.setProperty("nitro.api", "http://127.0.0.1:" + dead);
        Friends.read(Friends.dmId(ALEX)); // makes the next tick sync
        until(() -> !Friends.available());
        Console.run("key press j");
        Console.run("tick 1");
        assertNull(mc.screen, "J does nothing");
        // Back, but the next try waits (five minutes).
        System.setProperty("nitro.api", api);
        Console.run("tick 40");
        assertFalse(Friends.available());
    }
}
