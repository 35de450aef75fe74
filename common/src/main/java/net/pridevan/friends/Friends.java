/*
 * Keeps a client-side copy of friends, friend requests, chats and messages by polling a sync
 * endpoint, and raises short popups when something new arrives. tick decides when sync may run;
 * sync sends the last seen sequence number, the game version and the current server, and its
 * answer is handed to apply on the client thread, which replaces the lists and appends new
 * messages. The write methods share post, which clears lastSync when done so the next tick syncs
 * at once. All static state changes only inside client-thread callbacks, and firstSync keeps the
 * first load from raising popups. demo fills the same state with sample data and cuts off all
 * network calls.
 */
package net.pridevan.friends;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.pridevan.PrideVan;
import net.pridevan.api.NitroApi;
import net.pridevan.gui.FriendsScreen;
import net.pridevan.gui.Render2D;
import net.pridevan.gui.UI;

/**
 * The game-side client for Nitro Friends &amp; Messages.
 *
 * <p>State is fetched through {@code /api/chat/sync}. Each sync reports the game version and the
 * server the player is on, and the answer holds friends and their live state, friend requests,
 * the player's chats, and any message newer than the sequence number the client last saw.</p>
 *
 * <p>Syncs are driven from {@link #tick}: quickly while the friends screen is open and slowly in
 * the background, so incoming messages pop up as toast notifications. Failed syncs are retried
 * later instead of breaking the game.</p>
 */
public final class Friends {
    /**
     * Only static members are used, so the private constructor keeps the class from being
     * instantiated.
     */
    private Friends() {}

    /** A friend, with their last-known presence. */
    public record Friend(String uuid, String name, boolean online, String state, String mc, String server) {
        /** {@code "Playing on play.example.net"}, {@code "In the launcher"} or {@code "Offline"}. */
        public String status() {
            // Checks run in order: offline wins, then any state other than "game", then a
            // non-empty server, then the version; e.g. online, state "game", server "" and mc
            // "1.21" gives "Playing Minecraft 1.21".
            if (!online) return "Offline";
            if (!"game".equals(state)) return "In the launcher";
            if (server != null && !server.isEmpty()) return "Playing on " + server;
            return mc == null || mc.isEmpty() ? "Playing Minecraft" : "Playing Minecraft " + mc;
        }
    }

    /** An incoming or outgoing friend request. */
    public record Request(String uuid, String name) {}

    /** A direct message (id {@code dm_a_b}) or group conversation. */
    public record Chat(String id, boolean group, String name, int unread, int members, long lastAt) {}

    /** One chat message. */
    public record Msg(long id, String chat, String from, String fromName, String text, long at) {}

    /**
     * A queued popup; at is its creation time in milliseconds, which renderToasts uses for fade,
     * slide and the six-second expiry.
     */
    private static final class Toast {
        final String title, text;
        final long at;

        Toast(String title, String text, long at) {
            this.title = title;
            this.text = text;
            this.at = at;
        }
    }

    // --- State, only ever touched from the client thread -------------------------------------

    private static List<Friend> friends = List.of();
    private static List<Request> incoming = List.of();
    private static List<Request> outgoing = List.of();
    private static List<Chat> chats = List.of();
    /**
     * Per chat id, messages in ascending id order, at most 300 each; apply drops keys for chats
     * that are neither listed nor a DM with a current friend.
     */
    private static final Map<String, List<Msg>> messages = new HashMap<>();
    private static final List<Toast> toasts = new ArrayList<>();
    /**
     * Uuids of friends online at the previous sync, compared with the new answer to detect the
     * offline-to-online edge.
     */
    private static Set<String> wasOnline = new HashSet<>();
    /**
     * Incoming request uuids from the previous sync, so only requests not seen before raise a
     * popup.
     */
    private static Set<String> knownRequests = new HashSet<>();
    /**
     * syncing blocks overlapping requests, firstSync silences popups until one answer has been
     * applied, and demo switches off every request.
     */
    private static boolean available, syncing, firstSync = true, demo;
    private static String me = "";
    /**
     * seq is the highest sequence the server reported and is sent as after=; lastSync is when the
     * last sync started; retryAt is the earliest time tick may sync again after a failure.
     */
    private static long seq, lastSync, retryAt;

    /** Which conversation the screen has open — messages arriving there never toast. */
    public static String openChat;

    // --- Read accessors ------------------------------------------------------------------------

    public static boolean available() {
        return available;
    }

    public static String me() {
        return me;
    }

    public static List<Friend> friends() {
        return friends;
    }

    public static List<Request> incoming() {
        return incoming;
    }

    public static List<Request> outgoing() {
        return outgoing;
    }

    public static List<Chat> chats() {
        return chats;
    }

    public static List<Msg> messages(String chat) {
        // Returns the stored list itself for a known chat, or an immutable empty list otherwise,
        // so callers should only read it.
        return messages.getOrDefault(chat, List.of());
    }

    /** Unread messages across all chats plus pending incoming requests. */
    public static int unread() {
        // Example: one incoming request plus chats with 2 and 1 unread gives 4.
        int n = incoming.size();
        for (var c : chats) n += c.unread();
        return n;
    }

    /** The stable id of the direct-message chat with a given account. */
    public static String dmId(String other) {
        // Orders the two ids so both accounts derive the same id; with me "b" and other "a" the
        // result is "dm_a_b". Before me is set it is "", so ids start with "dm__".
        return me.compareTo(other) < 0 ? "dm_" + me + "_" + other : "dm_" + other + "_" + me;
    }

    public static Chat chat(String id) {
        // Linear scan over the current chat list; null when the id is not listed.
        for (var c : chats) if (c.id().equals(id)) return c;
        return null;
    }

    /** The friend a direct-message chat belongs to, or null if none matches. */
    public static Friend friendOfDm(String chatId) {
        for (var f : friends) if (dmId(f.uuid()).equals(chatId)) return f;
        return null;
    }

    // --- Sync ----------------------------------------------------------------------------------

    /** Called every client tick; syncs on a timer. */
    public static void tick(Minecraft mc) {
        // Nothing happens in demo mode, when the API is disabled, or while a request is still in
        // flight.
        if (demo || !NitroApi.enabled() || syncing) return;
        long now = System.currentTimeMillis();
        // After a failed sync, waits until the back-off set in sync's callback has passed.
        if (now < retryAt) return;
        // Refresh fast only while the player is looking at the Friends screen.
        boolean watching = mc.screen instanceof FriendsScreen;
        // The interval is measured from when the previous sync started, not when it finished.
        if (now - lastSync < (watching ? 3_000 : 8_000)) return;
        sync();
    }

    /** Fetches the full state from the server and applies it. */
    public static void sync() {
        if (demo || syncing || !NitroApi.enabled()) return;
        var mc = Minecraft.getInstance();
        // Set before the request and cleared only in the callback, so at most one sync is ever
        // outstanding.
        syncing = true;
        lastSync = System.currentTimeMillis();
        // after=seq asks only for messages newer than the last one seen; seq starts at 0, so the
        // first sync gets the backlog.
        StringBuilder q = new StringBuilder("/api/chat/sync?from=game&state=game&after=").append(seq);
        // Read from the loaded mod list; if the game's container is missing the string is empty
        // and the mc parameter is left out.
        String mcv = FabricLoader.getInstance().getModContainer("minecraft")
                .map(c -> c.getMetadata().getVersion().getFriendlyString()).orElse("");
        if (!mcv.isEmpty()) q.append("&mc=").append(enc(mcv));
        var server = mc.getCurrentServer();
        // Empty when no world is loaded, the server address on multiplayer, "Singleplayer" with an
        // integrated server; an empty value omits the parameter.
        String where = mc.level == null ? "" : server != null ? server.ip
                : mc.hasSingleplayerServer() ? "Singleplayer" : "";
        if (!where.isEmpty()) q.append("&server=").append(enc(where));
        // The result is handed to mc.execute so every state change happens on the client thread.
        NitroApi.authed(q.toString(), null).whenComplete((json, err) -> mc.execute(() -> {
            syncing = false;
            if (err != null) {
                var ae = NitroApi.apiError(err);
                // Status 403 or 0 marks the feature unavailable until a later apply sets it true
                // again; any other error only waits 15 seconds.
                if (ae != null && (ae.status == 403 || ae.status == 0)) {
                    // Forbidden or unreachable: mark unavailable and check again in five minutes.
                    available = false;
                    retryAt = System.currentTimeMillis() + 5 * 60_000;
                } else {
                    retryAt = System.currentTimeMillis() + 15_000;
                }
                return;
            }
            // If apply throws midway, sections already replaced stay, while later ones, seq and
            // firstSync, keep their old values, so the next sync asks again from the same seq.
            try {
                apply(json);
            } catch (Exception e) {
                PrideVan.LOG.debug("Friends sync could not be read", e);
            }
        }));
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    private static String str(JsonObject o, String k) {
        // Null when the key is absent or JSON null; otherwise getAsString, which throws for arrays
        // and objects.
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : null;
    }

    /** The entry's name, or {@code "Unknown"} when it has none. */
    private static String name(JsonObject o) {
        String n = str(o, "name");
        return n == null ? "Unknown" : n;
    }

    private static JsonArray arr(JsonObject o, String k) {
        // A missing or non-array value yields an empty array, so the loops over it simply do
        // nothing.
        return o.has(k) && o.get(k).isJsonArray() ? o.getAsJsonArray(k) : new JsonArray();
    }

    private static void apply(JsonObject json) {
        available = true;
        // Keeps the previous id when the answer has no "me".
        me = json.has("me") ? json.get("me").getAsString() : me;

        // Friends — and toast on the offline→online edge (never on the very first sync).
        var fl = new ArrayList<Friend>();
        var onlineNow = new HashSet<String>();
        for (var e : arr(json, "friends")) {
            var o = e.getAsJsonObject();
            // A missing "online" field counts as offline.
            boolean on = o.has("online") && o.get("online").getAsBoolean();
            // uuid is required; an entry without it throws and aborts the rest of apply.
            var f = new Friend(o.get("uuid").getAsString(), name(o), on,
                    str(o, "state"), str(o, "mc"), str(o, "server"));
            fl.add(f);
            if (on) {
                onlineNow.add(f.uuid());
                // wasOnline is rebuilt every sync, so a friend who goes offline and comes back
                // raises the popup again.
                if (!firstSync && !wasOnline.contains(f.uuid())) toast(f.name() + " is online", f.status());
            }
        }
        friends = List.copyOf(fl);
        wasOnline = onlineNow;

        // Requests — toast on newly seen incoming ones.
        var in = new ArrayList<Request>();
        var out = new ArrayList<Request>();
        var reqNow = new HashSet<String>();
        for (var e : arr(json, "incoming")) {
            var o = e.getAsJsonObject();
            var r = new Request(o.get("uuid").getAsString(), name(o));
            in.add(r);
            reqNow.add(r.uuid());
            // A request that disappears and later returns is treated as new again, since
            // knownRequests holds only the latest answer.
            if (!firstSync && !knownRequests.contains(r.uuid())) toast("Friend request", r.name() + " wants to be your friend");
        }
        for (var e : arr(json, "outgoing")) {
            var o = e.getAsJsonObject();
            out.add(new Request(o.get("uuid").getAsString(), name(o)));
        }
        incoming = List.copyOf(in);
        outgoing = List.copyOf(out);
        knownRequests = reqNow;

        // Chats
        var cl = new ArrayList<Chat>();
        var alive = new HashSet<String>();
        for (var e : arr(json, "chats")) {
            var o = e.getAsJsonObject();
            String id = o.get("id").getAsString();
            // lastAt comes from last.at, or 0 when the chat has no last message.
            long lastAt = o.has("last") && o.get("last").isJsonObject()
                    ? o.getAsJsonObject("last").get("at").getAsLong() : 0;
            cl.add(new Chat(id, "group".equals(str(o, "type")), name(o),
                    o.has("unread") ? o.get("unread").getAsInt() : 0,
                    arr(o, "members").size(), lastAt));
            alive.add(id);
        }
        chats = List.copyOf(cl);
        // DM histories with current friends survive even when the chat list does not include that
        // conversation.
        for (var f : fl) alive.add(dmId(f.uuid())); // keep DM history with every current friend
        // Drops cached messages of chats that are gone, such as left groups or removed friends.
        messages.keySet().retainAll(alive);

        // Messages — only ids newer than the last one kept per chat are appended.
        for (var e : arr(json, "messages")) {
            var o = e.getAsJsonObject();
            var m = new Msg(o.get("id").getAsLong(), o.get("chat").getAsString(),
                    str(o, "from"), str(o, "fromName"), o.get("text").getAsString(), o.get("at").getAsLong());
            var list = messages.computeIfAbsent(m.chat(), k -> new ArrayList<>());
            // Assumes messages of a chat arrive in ascending id order; if the last kept id is 41
            // and 41 and 42 arrive, only 42 is appended.
            if (!list.isEmpty() && list.get(list.size() - 1).id() >= m.id()) continue; // already have it
            list.add(m);
            // Beyond 300 messages the oldest is dropped, so each list stays bounded.
            if (list.size() > 300) list.remove(0);
            // Message toasts: never for our own, never for the open conversation, never on the
            // initial load — that would re-toast the entire backlog.
            if (!firstSync && m.from() != null && !m.from().equals(me) && !m.chat().equals(openChat)) {
                var c = chat(m.chat());
                String who = m.fromName() == null ? "Someone" : m.fromName();
                // Group messages are titled "who in chat name"; DMs and chats not in the list use
                // just the sender.
                toast(c != null && c.group() ? who + " in " + c.name() : who, m.text());
            }
        }
        // Math.max keeps seq from ever moving backwards, even if an answer reports a lower value.
        if (json.has("seq")) seq = Math.max(seq, json.get("seq").getAsLong());
        // Cleared only after the whole answer was applied without throwing.
        firstSync = false;
    }

    // --- Writes --------------------------------------------------------------------------------

    private static void post(String path, JsonObject body, Consumer<String> onError) {
        var mc = Minecraft.getInstance();
        // In demo mode nothing is sent, so onError is never called and lastSync is untouched.
        if (demo) return; // demo mode never talks to the server
        NitroApi.authed(path, body).whenComplete((r, err) -> mc.execute(() -> {
            if (err != null) {
                var ae = NitroApi.apiError(err);
                if (onError != null) {
                    // Uses the error's own message when it is an API error, otherwise a fixed
                    // unreachable text.
                    onError.accept(ae != null ? ae.getMessage() : "Could not reach the Nitro servers");
                }
            }
            // Runs on success and failure alike; with lastSync at 0 the next tick syncs unless
            // retryAt or an in-flight sync stops it.
            lastSync = 0; // sync again on the next tick
        }));
    }

    private static JsonObject obj(String k, String v) {
        var o = new JsonObject();
        o.addProperty(k, v);
        return o;
    }

    /**
     * Nothing is added locally; the sent message shows up once the following sync returns it.
     */
    public static void send(String chat, String text, Consumer<String> onError) {
        var o = obj("chat", chat);
        o.addProperty("text", text);
        post("/api/chat/send", o, onError);
    }

    /**
     * Marks a chat read on the server; the unread count updates only with the next sync.
     */
    public static void read(String chat) {
        post("/api/chat/read", obj("chat", chat), null);
    }

    /**
     * Failures, such as an unknown name, reach the caller through onError on the client thread.
     */
    public static void add(String name, Consumer<String> onError) {
        post("/api/friends/add", obj("name", name), onError);
    }

    public static void accept(String uuid) {
        post("/api/friends/accept", obj("uuid", uuid), null);
    }

    public static void decline(String uuid) {
        post("/api/friends/decline", obj("uuid", uuid), null);
    }

    // --- Toast notifications -------------------------------------------------------------------

    /** Whether friend/message popups are shown. */
    public static boolean popups = true;

    private static void toast(String title, String text) {
        // With popups off, notifications are dropped, not queued for later.
        if (!popups) return;
        toasts.add(new Toast(title, text, System.currentTimeMillis()));
        while (toasts.size() > 4) toasts.remove(0); // keep at most four
    }

    /** Draws active toasts in the top-right corner. */
    public static void renderToasts(GuiGraphicsExtractor g, int sw, int sh) {
        if (toasts.isEmpty()) return;
        long now = System.currentTimeMillis();
        // Expired toasts are removed before drawing, so each one lives six seconds.
        toasts.removeIf(t -> now - t.at > 6_000);
        int y = 6;
        for (var t : toasts) {
            long age = now - t.at;
            // in rises from 0 to 1 over 220 ms and out falls over the last 300 ms; at age 5,850 ms
            // out is 150/300 = 0.5, so a is 0.5.
            float in = Math.min(1f, age / 220f);
            float out = Math.min(1f, (6_000 - age) / 300f); // fade-out at the last 300 ms
            float a = Math.max(0f, Math.min(in, out));
            // 190 pixels wide, or the screen width minus 12 margins on narrow screens.
            int w = Math.min(190, sw - 12);
            String text = fit(t.text, w - 14);
            // At a = 0 the box pokes 40 percent past the right edge; at a = 1 it sits 6 pixels in.
            // Example: sw 400, w 190, a 0.5 gives x = 394 - 152 = 242.
            int x = sw - 6 - (int) (w * (0.6f + 0.4f * a)); // slides in from the right
            Render2D.round(g, x, y, w, 30, 5, Render2D.alpha(0xE60B0E14, a));
            Render2D.round(g, x, y + 5, 2, 20, 1, Render2D.alpha(0xFF3B82F6, a)); // accent bar
            UI.bold(g, fit(t.title, w - 14), x + 8, y + 5, Render2D.alpha(0xFFFFFFFF, a));
            UI.text(g, text, x + 8, y + 17, Render2D.alpha(0xFFB6BECC, a));
            // Each toast is 30 pixels tall with a 4-pixel gap, stacked downward.
            y += 34;
        }
    }

    public static String fit(String s, int width) {
        // Otherwise cuts one character at a time until the rest plus "..." fits; if nothing fits
        // the result is just "...".
        if (UI.w(s) <= width) return s;
        int n = s.length();
        while (n > 0 && UI.w(s.substring(0, n) + "...") > width) n--;
        return s.substring(0, n) + "...";
    }

    // --- Demo mode: a populated screen that runs without the server ---------------------------

    /** Fills the screen with sample data and runs entirely client-side. */
    public static void demo() {
        // The demo flag makes tick, sync and post return early, so the sample state is never
        // overwritten.
        demo = true;
        available = true;
        firstSync = false;
        // Fixed 32-character ids; me is set first so dmId below gives the same chat id that
        // friendOfDm looks up.
        me = "a".repeat(32);
        String n = "b".repeat(32), d = "c".repeat(32);
        friends = List.of(
                new Friend(n, "Notch", true, "game", "1.21.11", "play.example.net"),
                new Friend(d, "Dinnerbone", true, "launcher", null, null),
                new Friend("d".repeat(32), "jeb_", false, null, null, null));
        incoming = List.of(new Request("e".repeat(32), "Herobrine"));
        chats = List.of(
                new Chat("g_1", true, "The squad", 2, 3, 2),
                new Chat(dmId(n), false, "Notch", 1, 2, 1));
        long now = System.currentTimeMillis();
        messages.put("g_1", new ArrayList<>(List.of(
                new Msg(1, "g_1", null, null, "SampleHost made the group", now - 600_000),
                new Msg(2, "g_1", n, "Notch", "who is on tonight?", now - 300_000),
                new Msg(3, "g_1", d, "Dinnerbone", "me, after dinner. Bringing the netherite and a whole lot of golden apples so we can finally clear that bastion", now - 240_000))));
        messages.put(dmId(n), new ArrayList<>(List.of(
                new Msg(4, dmId(n), n, "Notch", "yo, 1v1?", now - 120_000),
                new Msg(5, dmId(n), me, "You", "give me 5 mins", now - 60_000))));
        // One popup is queued so the toast overlay has something to show.
        toast("Notch", "ok come to spawn");
    }
}
