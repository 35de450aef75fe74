/*
 * The client side of the mod's web API (the Nitro servers). The base URL is the system property
 * nitro.api; unset, enabled() is false and everything here answers as if no account were linked.
 * authed sends one request with the player's identity and hands back the JSON answer, failing with
 * an ApiError for any answer other than 2xx. refresh keeps the partner list and the account's
 * entitlements, tickOthers keeps other players' cosmetics and emotes; their answers arrive on
 * HTTP threads and replace whole immutable values, so readers on the client thread never see a
 * half-filled map. Items marked "free" in the bundled catalogs may be used by everyone. A partner's
 * icon is fetched once from its "icon" path under the API and kept as a texture of the mod's.
 */
package net.pridevan.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.platform.NativeImage;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;
import net.pridevan.PrideVan;

public final class NitroApi {
    private NitroApi() {}

    /** A partner server on the title screen's rail; online is a player count, -2 when offline; icon is
     *  the path of its image under the API, null for none. */
    public record Partner(String name, String address, int color, int online, String icon) {}

    /** What a player wears; every slot holds an item id or "none". */
    public record Equipped(String hat, String wings, String pet, String companion, String body, String shoes) {
        public String get(String type) {
            return switch (type) {
                case "hat" -> hat;
                case "wings" -> wings;
                case "pet" -> pet;
                case "companion" -> companion;
                case "body" -> body;
                case "shoes" -> shoes;
                default -> null;
            };
        }
    }

    /** The emote a player is playing; startedAt is epoch milliseconds. */
    public record RemoteEmote(String id, long startedAt) {}

    /** A failed request: status is the HTTP status, 0 when there was no answer; the message is the server's. */
    public static final class ApiError extends RuntimeException {
        public final int status;

        ApiError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private static final HttpClient HTTP = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(5)).build();

    private static volatile List<Partner> partners = List.of();
    /** Entitlements of this account, as "type:id". */
    private static volatile Set<String> owned = Set.of();
    private static volatile Map<UUID, Equipped> others = Map.of();
    private static volatile Map<UUID, RemoteEmote> dances = Map.of();
    /** Partner icons by path: the texture's id once loaded, null while loading or after a failure. Client thread. */
    private static final Map<String, Identifier> icons = new HashMap<>();
    private static volatile boolean refreshing;
    private static long refreshedAt;
    /** Items free to all, as "type:id", read once from the bundled catalogs. */
    private static Set<String> free;

    public static boolean enabled() {
        return System.getProperty("nitro.api") != null;
    }

    /** GET pathAndQuery, or POST body as JSON when body is not null. */
    public static CompletableFuture<JsonObject> authed(String pathAndQuery, JsonObject body) {
        var user = Minecraft.getInstance().getUser();
        var req = HttpRequest.newBuilder(URI.create(System.getProperty("nitro.api") + pathAndQuery))
                .timeout(Duration.ofSeconds(10))
                .header("X-Nitro-User", user.getProfileId().toString())
                .header("X-Nitro-Name", user.getName());
        if (body != null) req.header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(body.toString()));
        return HTTP.sendAsync(req.build(), HttpResponse.BodyHandlers.ofString()).thenApply(r -> {
            JsonObject json = r.body().isBlank() ? new JsonObject() : JsonParser.parseString(r.body()).getAsJsonObject();
            if (r.statusCode() / 100 != 2) throw new ApiError(r.statusCode(),
                    json.has("error") ? json.get("error").getAsString() : "The Nitro servers answered " + r.statusCode());
            return json;
        });
    }

    /** The ApiError behind a failed request, or null when the failure was something else. */
    public static ApiError apiError(Throwable t) {
        while (t instanceof CompletionException && t.getCause() != null) t = t.getCause();
        if (t instanceof ApiError e) return e;
        // Refused, timed out or cut off: no answer at all.
        return t instanceof IOException ? new ApiError(0, "Could not reach the Nitro servers") : null;
    }

    /** Fetches partners and entitlements; without force at most once a minute (called every tick). */
    public static void refresh(boolean force) {
        long now = System.currentTimeMillis();
        if (!enabled() || refreshing || !force && now - refreshedAt < 60_000) return;
        refreshing = true;
        refreshedAt = now;
        authed("/api/client", null).whenComplete((json, err) -> {
            refreshing = false;
            // A failure keeps the last answer until the next try.
            if (err != null) return;
            var list = new ArrayList<Partner>();
            for (var e : json.getAsJsonArray("partners")) {
                var o = e.getAsJsonObject();
                list.add(new Partner(o.get("name").getAsString(), o.get("address").getAsString(),
                        o.get("color").getAsInt(), o.get("online").getAsInt(), o.has("icon") ? o.get("icon").getAsString() : null));
            }
            var own = new HashSet<String>();
            for (var e : json.getAsJsonArray("owned")) own.add(e.getAsString());
            partners = List.copyOf(list);
            owned = Set.copyOf(own);
        });
    }

    public static List<Partner> partners() {
        return partners;
    }

    /** The partner's icon texture, fetched on the first call; null until it is loaded, and for a partner
     *  with no icon or one that failed to load, so the rail draws tinted initials. */
    public static Identifier icon(Partner partner) {
        String path = partner.icon();
        if (path == null || !enabled()) return null;
        if (!icons.containsKey(path)) {
            icons.put(path, null);
            Identifier id = Identifier.fromNamespaceAndPath("pridevan", "dynamic/partner_" + icons.size());
            var req = HttpRequest.newBuilder(URI.create(System.getProperty("nitro.api") + path)).timeout(Duration.ofSeconds(10));
            HTTP.sendAsync(req.build(), HttpResponse.BodyHandlers.ofByteArray()).thenAccept(r -> {
                // Textures are made on the client thread; a failure leaves the initials.
                if (r.statusCode() / 100 == 2) Minecraft.getInstance().execute(() -> {
                    try {
                        Minecraft.getInstance().getTextureManager().register(id,
                                new DynamicTexture(() -> "pridevan_partner", NativeImage.read(new ByteArrayInputStream(r.body()))));
                        icons.put(path, id);
                    } catch (IOException e) {
                        PrideVan.LOG.warn("Could not load partner icon {}: {}", path, e.toString());
                    }
                });
            });
        }
        return icons.get(path);
    }

    /** Free items, or ones this account owns. */
    public static boolean canUse(String type, String id) {
        return free().contains(type + ":" + id) || owned.contains(type + ":" + id);
    }

    private static synchronized Set<String> free() {
        if (free == null) {
            var s = new HashSet<String>();
            collect(read("/assets/pridevan/cosmetics.json"), null, s);
            var emotes = read("/assets/pridevan/emotes.json");
            if (emotes != null) collect(emotes.getAsJsonObject().get("emotes"), "emote", s);
            free = s;
        }
        return free;
    }

    private static JsonElement read(String path) {
        try (InputStream in = NitroApi.class.getResourceAsStream(path)) {
            return in == null ? null : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            return null;
        }
    }

    /** Adds every object with an id and "free": true; its type is its "type", else the key it is listed under. */
    private static void collect(JsonElement e, String type, Set<String> out) {
        if (e == null) return;
        if (e.isJsonArray()) for (var x : e.getAsJsonArray()) collect(x, type, out);
        if (!e.isJsonObject()) return;
        var o = e.getAsJsonObject();
        if (o.has("id") && o.has("free") && o.get("free").getAsBoolean())
            out.add((o.has("type") ? o.get("type").getAsString() : type) + ":" + o.get("id").getAsString());
        for (var m : o.entrySet()) if (!m.getValue().isJsonPrimitive()) collect(m.getValue(), m.getKey(), out);
    }

    /** Other players' cosmetics, null when the backend holds none for them. */
    public static Equipped equipped(UUID uuid) {
        return others.get(uuid);
    }

    public static RemoteEmote dancing(UUID uuid) {
        return dances.get(uuid);
    }

    /** Fetches what the given players wear and play (every 20 ticks). */
    public static void tickOthers(List<UUID> uuids) {
        if (!enabled() || uuids.isEmpty()) {
            others = Map.of();
            dances = Map.of();
            return;
        }
        String q = uuids.stream().map(UUID::toString).collect(Collectors.joining(","));
        authed("/api/players?uuids=" + q, null).whenComplete((json, err) -> {
            if (err != null) return;
            var eq = new HashMap<UUID, Equipped>();
            var em = new HashMap<UUID, RemoteEmote>();
            for (var p : json.getAsJsonObject("players").entrySet()) {
                UUID id = UUID.fromString(p.getKey());
                var o = p.getValue().getAsJsonObject();
                var e = o.getAsJsonObject("equipped");
                eq.put(id, new Equipped(slot(e, "hat"), slot(e, "wings"), slot(e, "pet"),
                        slot(e, "companion"), slot(e, "body"), slot(e, "shoes")));
                if (o.has("emote")) {
                    var d = o.getAsJsonObject("emote");
                    em.put(id, new RemoteEmote(d.get("id").getAsString(), d.get("startedAt").getAsLong()));
                }
            }
            others = Map.copyOf(eq);
            dances = Map.copyOf(em);
        });
    }

    private static String slot(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "none";
    }

    /** Tells other players which emote this player started (null = stopped). */
    public static void pushEmote(String idOrNull) {
        if (!enabled()) return;
        var o = new JsonObject();
        o.addProperty("id", idOrNull);
        authed("/api/emote", o);
    }
}
