/*
 * The accessory catalog (hats, wings, sneakers, pets, bodywear, Tiny Me), read once from
 * assets/pridevan/cosmetics.json in the jar (one list per type; capes under "cape"), and the pieces
 * AccessoryLayer draws them from. An item draws by one of four paths: a rigged wing (WingRig), a
 * Blender mesh (BlenderModels), VOX pieces (boxes on the shared white texture, each tinted and
 * animated on its own), or a textured model (boxes on the item texture). ModelParts are built on
 * first use and kept per item.
 */
package net.pridevan.cosmetics;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.resources.Identifier;

public final class Accessories {
    private Accessories() {}

    /** The one placeholder texture every cosmetic uses (white, 64 x 32); VOX pieces tint it. */
    static final Identifier PLACEHOLDER = Identifier.fromNamespaceAndPath("pridevan", "textures/cosmetics/placeholder.png");

    /** The catalog file as read, also the source of Cosmetics.CAPES. */
    static final JsonObject DATA = read();

    /** Catalog items by type, in file order. */
    public static final Map<String, List<Item>> CATALOG = new LinkedHashMap<>();

    /**
     * One accessory. boxes (pixels: x, y, z, w, h, d) make the textured model, voxels the VOX pieces,
     * colors the menu tile colours; wing and model are set for rigged wings and Blender meshes.
     */
    public record Item(String type, String id, String name, String rarity, List<float[]> boxes,
                       List<Vox> voxels, boolean bob, boolean glow, List<Integer> colors,
                       WingRig.Wing wing, float scale, BlenderModels.Model model) {
        public boolean blender() { return model != null; }
        public boolean vox() { return !voxels.isEmpty(); }
        /** Tile colour; grey when the catalog gives none. */
        public int color() { return colors.isEmpty() ? 0xFF4B5563 : colors.get(0); }
    }

    /** Catalog form of one VOX piece: pivot and boxes in pixels, spin in degrees a second,
     *  flap the amplitude (radians) of a roll that beats twice a second. */
    public record Vox(int color, float[] pivot, float spin, float flap, List<float[]> boxes) {}

    /** A built VOX piece, drawn on white() tinted by color. */
    public record Piece(ModelPart root, Vox vox) {
        public int color() { return vox.color(); }
    }

    private static final Map<Item, ModelPart> MODELS = new HashMap<>();
    private static final Map<Item, List<Piece>> PIECES = new HashMap<>();

    static {
        // Every top-level key is a type; capes are Cosmetics' own.
        for (String type : DATA.keySet()) {
            if (type.equals("cape")) continue;
            List<Item> list = new ArrayList<>();
            for (JsonElement e : DATA.getAsJsonArray(type)) list.add(item(type, e.getAsJsonObject()));
            CATALOG.put(type, list);
        }
    }

    private static JsonObject read() {
        try (InputStream in = Accessories.class.getResourceAsStream("/assets/pridevan/cosmetics.json")) {
            return new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class);
        } catch (Exception e) {
            throw new IllegalStateException("cosmetics.json", e);
        }
    }

    private static Item item(String type, JsonObject o) {
        List<Vox> vox = new ArrayList<>();
        if (o.has("vox")) for (JsonElement e : o.getAsJsonArray("vox")) {
            JsonObject v = e.getAsJsonObject();
            vox.add(new Vox(color(v.get("color")), v.has("pivot") ? floats(v.getAsJsonArray("pivot")) : new float[3],
                    v.has("spin") ? v.get("spin").getAsFloat() : 0, v.has("flap") ? v.get("flap").getAsFloat() : 0,
                    boxes(v)));
        }
        List<Integer> colors = new ArrayList<>();
        if (o.has("colors")) for (JsonElement e : o.getAsJsonArray("colors")) colors.add(color(e));
        WingRig.Wing wing = null;
        if (o.has("wing")) {
            JsonObject w = o.getAsJsonObject("wing");
            wing = new WingRig.Wing(floats(w.getAsJsonArray("bones")), floats(w.getAsJsonArray("chord")), color(w.get("color")));
        }
        return new Item(type, o.get("id").getAsString(), o.get("name").getAsString(), o.get("rarity").getAsString(),
                boxes(o), vox, o.has("bob") && o.get("bob").getAsBoolean(), o.has("glow") && o.get("glow").getAsBoolean(),
                colors, wing, o.has("scale") ? o.get("scale").getAsFloat() : 1f,
                o.has("mesh") ? BlenderModels.load(o.get("mesh").getAsString()) : null);
    }

    private static List<float[]> boxes(JsonObject o) {
        List<float[]> out = new ArrayList<>();
        if (o.has("boxes")) for (JsonElement e : o.getAsJsonArray("boxes")) out.add(floats(e.getAsJsonArray()));
        return out;
    }

    private static float[] floats(JsonArray a) {
        float[] f = new float[a.size()];
        for (int i = 0; i < f.length; i++) f[i] = a.get(i).getAsFloat();
        return f;
    }

    /** "#RRGGBB" → opaque ARGB. */
    static int color(JsonElement e) {
        return 0xFF000000 | Integer.parseInt(e.getAsString().substring(1), 16);
    }

    public static Item find(String type, String id) {
        for (Item it : CATALOG.getOrDefault(type, List.of())) if (it.id().equals(id)) return it;
        return null;
    }

    public static Identifier white() { return PLACEHOLDER; }

    public static Identifier texture(Item item) { return PLACEHOLDER; }

    public static Iterable<Piece> pieces(Item item) {
        return PIECES.computeIfAbsent(item, it -> {
            List<Piece> out = new ArrayList<>();
            for (Vox v : it.voxels())
                out.add(new Piece(new ModelPart(v.pivot()[0], v.pivot()[1], v.pivot()[2], v.boxes(), Map.of()), v));
            return out;
        });
    }

    public static ModelPart model(Item item) {
        return MODELS.computeIfAbsent(item, it -> new ModelPart(0, 0, 0, it.boxes(), Map.of()));
    }

    /** Spins and flaps a VOX piece to the given time. */
    public static void animate(Piece piece, float secs) {
        piece.root().yRot = (float) Math.toRadians(piece.vox().spin() * secs);
        piece.root().zRot = piece.vox().flap() * (float) Math.sin(secs * Math.PI * 4);
    }

    /** Pets look slowly from side to side; other textured models hold still. */
    public static void animate(Item item, ModelPart model, float secs) {
        model.yRot = "pet".equals(item.type()) ? (float) Math.sin(secs * 0.8) * 0.35f : 0f;
    }
}
