/*
 * Stand-in for the mod's web API (the Nitro servers), which cannot be had here: a small HTTP
 * server on the loopback address, state in memory, doing the real work for exactly the paths
 * NitroApi and Friends call, plus /api/chat/group so a second account can make a group. Accounts
 * are known by the identity headers each request carries (X-Nitro-User, X-Nitro-Name); sign-in is
 * not rebuilt. It answers unpaid: an account owns no cosmetic or emote beyond those marked
 * "free" in the mod's catalogs (read from the class path, as the mod reads them); only a
 * test adds to an account's owned items, from the test code. Partners come from a JSON file
 * named by -Dnitro.partners (default none), their icons from the images it names.
 */
package standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class NitroServer {
    private NitroServer() {}

    /** One account, created the first time its identity is seen. */
    private static final class Account {
        final String uuid;
        String name, state, mc, server;
        long seen; // last sync; presence counts for 30 s
        final Set<String> friends = new LinkedHashSet<>();
        final Set<String> asked = new LinkedHashSet<>(); // uuids this account sent requests to
        final Map<String, Long> read = new HashMap<>(); // chat id -> last message id read
        final Set<String> owned = new HashSet<>(); // granted items, "type:id"
        JsonObject equipped = new JsonObject();
        String emote;
        long emoteAt;

        Account(String uuid) {
            this.uuid = uuid;
        }
    }

    private record Chat(String id, String name, List<String> members) {}

    private record Msg(long id, String chat, String from, String fromName, String text, long at) {}

    private record Partner(String name, String address, int color, int online, Path icon) {}

    /** An error answer: the HTTP status and the message the client shows. */
    private static final class Fail extends RuntimeException {
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private static final Map<String, Account> accounts = new LinkedHashMap<>();
    private static final Map<String, Chat> chats = new LinkedHashMap<>();
    private static final List<Msg> messages = new ArrayList<>();
    private static final List<Partner> partners = new ArrayList<>();
    private static Set<String> free;
    private static long seq, groups;

    public static void main(String[] args) throws IOException {
        System.out.println("Nitro API stand-in on port " + start(args.length > 0 ? Integer.parseInt(args[0]) : 0));
    }

    /** Starts listening (port 0 = any free port) and answers the port. */
    public static int start(int port) throws IOException {
        String file = System.getProperty("nitro.partners");
        // The file is a JSON array of {name, address, color: "#RRGGBB", online (players; -2 offline),
        // icon (an image file, relative to the file's folder; optional)}.
        if (file != null) for (var e : JsonParser.parseString(Files.readString(Path.of(file))).getAsJsonArray()) {
            var o = e.getAsJsonObject();
            partners.add(new Partner(o.get("name").getAsString(), o.get("address").getAsString(),
                    0xFF000000 | Integer.parseInt(o.get("color").getAsString().substring(1), 16),
                    o.has("online") ? o.get("online").getAsInt() : -1,
                    o.has("icon") ? Path.of(file).resolveSibling(o.get("icon").getAsString()) : null));
        }
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", NitroServer::handle);
        http.createContext(ICON, NitroServer::icon);
        http.start();
        return http.getAddress().getPort();
    }

    public static synchronized void addPartner(String name, String address, int color, int online) {
        partners.add(new Partner(name, address, color, online, null));
    }

    private static final String ICON = "/api/partners/icon/";

    /** ICON + n: the bytes of partner n's image; 404 for no such partner, no icon or a missing file. */
    private static void icon(HttpExchange ex) throws IOException {
        byte[] b;
        try {
            synchronized (NitroServer.class) {
                b = Files.readAllBytes(partners.get(Integer.parseInt(ex.getRequestURI().getPath().substring(ICON.length()))).icon());
            }
        } catch (RuntimeException | IOException e) {
            b = null;
        }
        ex.sendResponseHeaders(b == null ? 404 : 200, b == null ? -1 : b.length);
        try (var os = ex.getResponseBody()) {
            if (b != null) os.write(b);
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        int status = 200;
        JsonObject out;
        try {
            synchronized (NitroServer.class) {
                out = answer(ex);
            }
        } catch (Fail f) {
            status = f.status;
            out = error(f.getMessage());
        } catch (RuntimeException e) {
            status = 400;
            out = error("Bad request");
        }
        byte[] b = out.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, b.length);
        try (var os = ex.getResponseBody()) {
            os.write(b);
        }
    }

    private static JsonObject answer(HttpExchange ex) throws IOException {
        String uuid = ex.getRequestHeaders().getFirst("X-Nitro-User"), name = ex.getRequestHeaders().getFirst("X-Nitro-Name");
        if (uuid == null || name == null) throw new Fail(401, "Sign in to use Nitro");
        Account me = accounts.computeIfAbsent(uuid, Account::new);
        me.name = name;
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) q.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        JsonObject body = "POST".equals(ex.getRequestMethod())
                ? JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject()
                : new JsonObject();
        return switch (ex.getRequestURI().getPath()) {
            case "/api/chat/sync" -> sync(me, q);
            case "/api/chat/send" -> send(me, body.get("chat").getAsString(), body.get("text").getAsString());
            case "/api/chat/read" -> read(me, body.get("chat").getAsString());
            case "/api/chat/group" -> group(me, body);
            case "/api/friends/add" -> add(me, body.get("name").getAsString());
            case "/api/friends/accept" -> accept(me, body.get("uuid").getAsString());
            case "/api/friends/decline" -> decline(me, body.get("uuid").getAsString());
            case "/api/client" -> client(me);
            case "/api/players" -> players(q.getOrDefault("uuids", ""));
            case "/api/cosmetics/equip" -> equip(me, body);
            case "/api/emote" -> emote(me, body);
            default -> throw new Fail(404, "Not found");
        };
    }

    private static JsonObject error(String message) {
        var o = new JsonObject();
        o.addProperty("error", message);
        return o;
    }

    // --- Friends and chat ----------------------------------------------------------------------

    /** Records presence, then answers friends, requests, chats and messages newer than after. */
    private static JsonObject sync(Account me, Map<String, String> q) {
        me.state = q.getOrDefault("state", "launcher");
        me.mc = q.get("mc");
        me.server = q.get("server");
        me.seen = System.currentTimeMillis();
        long after = Long.parseLong(q.getOrDefault("after", "0"));
        var o = new JsonObject();
        o.addProperty("me", me.uuid);
        o.addProperty("seq", seq);
        var fl = new JsonArray();
        for (String f : me.friends) {
            Account a = accounts.get(f);
            var j = person(a);
            j.addProperty("online", System.currentTimeMillis() - a.seen < 30_000);
            j.addProperty("state", a.state);
            j.addProperty("mc", a.mc);
            j.addProperty("server", a.server);
            fl.add(j);
        }
        o.add("friends", fl);
        var in = new JsonArray();
        for (Account a : accounts.values()) if (a.asked.contains(me.uuid)) in.add(person(a));
        o.add("incoming", in);
        var out = new JsonArray();
        for (String a : me.asked) out.add(person(accounts.get(a)));
        o.add("outgoing", out);
        var cl = new JsonArray();
        var msgs = new JsonArray();
        for (Chat c : chats.values()) {
            if (!c.members().contains(me.uuid)) continue;
            var j = new JsonObject();
            j.addProperty("id", c.id());
            j.addProperty("type", c.name() != null ? "group" : "dm");
            // A DM is named after the other member.
            j.addProperty("name", c.name() != null ? c.name()
                    : accounts.get(c.members().get(c.members().get(0).equals(me.uuid) ? 1 : 0)).name);
            var members = new JsonArray();
            c.members().forEach(members::add);
            j.add("members", members);
            long readTo = me.read.getOrDefault(c.id(), 0L);
            int unread = 0;
            Msg last = null;
            for (Msg m : messages) {
                if (!m.chat().equals(c.id())) continue;
                last = m;
                if (m.id() > readTo && m.from() != null && !m.from().equals(me.uuid)) unread++;
                if (m.id() > after) msgs.add(message(m));
            }
            j.addProperty("unread", unread);
            if (last != null) {
                var l = new JsonObject();
                l.addProperty("at", last.at());
                j.add("last", l);
            }
            cl.add(j);
        }
        o.add("chats", cl);
        o.add("messages", msgs);
        return o;
    }

    private static JsonObject person(Account a) {
        var j = new JsonObject();
        j.addProperty("uuid", a.uuid);
        j.addProperty("name", a.name);
        return j;
    }

    private static JsonObject message(Msg m) {
        var j = new JsonObject();
        j.addProperty("id", m.id());
        j.addProperty("chat", m.chat());
        j.addProperty("from", m.from());
        j.addProperty("fromName", m.fromName());
        j.addProperty("text", m.text());
        j.addProperty("at", m.at());
        return j;
    }

    private static Chat member(Account me, String chat) {
        Chat c = chats.get(chat);
        if (c == null || !c.members().contains(me.uuid)) throw new Fail(404, "No such chat");
        return c;
    }

    private static void post(String chat, String from, String fromName, String text) {
        messages.add(new Msg(++seq, chat, from, fromName, text, System.currentTimeMillis()));
    }

    private static JsonObject send(Account me, String chat, String text) {
        post(member(me, chat).id(), me.uuid, me.name, text);
        return new JsonObject();
    }

    private static JsonObject read(Account me, String chat) {
        me.read.put(member(me, chat).id(), seq);
        return new JsonObject();
    }

    /** {name, members: [names]}: a group of the sender and the named accounts. */
    private static JsonObject group(Account me, JsonObject body) {
        var members = new ArrayList<>(List.of(me.uuid));
        for (var n : body.getAsJsonArray("members")) members.add(byName(n.getAsString()).uuid);
        String id = "g_" + ++groups;
        chats.put(id, new Chat(id, body.get("name").getAsString(), members));
        post(id, null, null, me.name + " made the group");
        var o = new JsonObject();
        o.addProperty("id", id);
        return o;
    }

    private static Account byName(String name) {
        for (Account a : accounts.values()) if (a.name.equalsIgnoreCase(name)) return a;
        throw new Fail(404, "No player named " + name);
    }

    private static JsonObject add(Account me, String name) {
        Account a = byName(name);
        if (a == me) throw new Fail(400, "That's you");
        if (me.friends.contains(a.uuid)) throw new Fail(409, "Already friends with " + a.name);
        me.asked.add(a.uuid);
        return new JsonObject();
    }

    /** Makes the two friends and opens their DM chat, dm_<a>_<b> with the smaller id first. */
    private static JsonObject accept(Account me, String uuid) {
        Account a = accounts.get(uuid);
        if (a == null || !a.asked.remove(me.uuid)) throw new Fail(404, "No request from that player");
        me.asked.remove(uuid);
        me.friends.add(uuid);
        a.friends.add(me.uuid);
        String id = me.uuid.compareTo(uuid) < 0 ? "dm_" + me.uuid + "_" + uuid : "dm_" + uuid + "_" + me.uuid;
        chats.putIfAbsent(id, new Chat(id, null, List.of(me.uuid, uuid)));
        return new JsonObject();
    }

    private static JsonObject decline(Account me, String uuid) {
        Account a = accounts.get(uuid);
        if (a != null) a.asked.remove(me.uuid);
        return new JsonObject();
    }

    // --- Partners, entitlements, cosmetics and emotes ------------------------------------------

    private static JsonObject client(Account me) {
        var o = new JsonObject();
        var pl = new JsonArray();
        for (Partner p : partners) {
            var j = new JsonObject();
            j.addProperty("name", p.name());
            j.addProperty("address", p.address());
            j.addProperty("color", p.color());
            j.addProperty("online", p.online());
            if (p.icon() != null) j.addProperty("icon", ICON + partners.indexOf(p));
            pl.add(j);
        }
        o.add("partners", pl);
        var own = new JsonArray();
        me.owned.forEach(own::add);
        o.add("owned", own);
        return o;
    }

    private static JsonObject players(String uuids) {
        var all = new JsonObject();
        for (String u : uuids.split(",")) {
            Account a = accounts.get(u);
            if (a == null) continue;
            var j = new JsonObject();
            j.add("equipped", a.equipped);
            if (a.emote != null) {
                var e = new JsonObject();
                e.addProperty("id", a.emote);
                e.addProperty("startedAt", a.emoteAt);
                j.add("emote", e);
            }
            all.add(u, j);
        }
        var o = new JsonObject();
        o.add("players", all);
        return o;
    }

    /** Stores the loadout {slot: id}; a slot holding an item the account doesn't own becomes "none". */
    private static JsonObject equip(Account me, JsonObject body) {
        var kept = new JsonObject();
        for (var e : body.entrySet()) {
            String id = e.getValue().isJsonNull() ? "none" : e.getValue().getAsString();
            kept.addProperty(e.getKey(), "none".equals(id) || owns(me, e.getKey(), id) ? id : "none");
        }
        me.equipped = kept;
        var o = new JsonObject();
        o.add("equipped", kept);
        return o;
    }

    /** {id}: starts that emote now, or stops with a null id. */
    private static JsonObject emote(Account me, JsonObject body) {
        String id = body.has("id") && !body.get("id").isJsonNull() ? body.get("id").getAsString() : null;
        if (id != null && !owns(me, "emote", id)) throw new Fail(403, "You don't own that emote");
        me.emote = id;
        me.emoteAt = System.currentTimeMillis();
        return new JsonObject();
    }

    private static boolean owns(Account a, String type, String id) {
        if (free == null) {
            free = new HashSet<>();
            collect(read("/assets/pridevan/cosmetics.json"), null);
            JsonElement emotes = read("/assets/pridevan/emotes.json");
            if (emotes != null) collect(emotes.getAsJsonObject().get("emotes"), "emote");
        }
        return free.contains(type + ":" + id) || a.owned.contains(type + ":" + id);
    }

    private static JsonElement read(String path) {
        try (InputStream in = NitroServer.class.getResourceAsStream(path)) {
            return in == null ? null : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            return null;
        }
    }

    /** Same rule as the mod: an object with an id and "free": true; type is its "type", else its list's key. */
    private static void collect(JsonElement e, String type) {
        if (e == null) return;
        if (e.isJsonArray()) for (var x : e.getAsJsonArray()) collect(x, type);
        if (!e.isJsonObject()) return;
        var o = e.getAsJsonObject();
        if (o.has("id") && o.has("free") && o.get("free").getAsBoolean())
            free.add((o.has("type") ? o.get("type").getAsString() : type) + ":" + o.get("id").getAsString());
        for (var m : o.entrySet()) if (!m.getValue().isJsonPrimitive()) collect(m.getValue(), m.getKey());
    }
}
