/*
 * The local player's loadout: the static slot fields are the one store (an item id or "none" each),
 * equip writes them and saves, equipped() reads them as the backend's Equipped shape. The loadout
 * lives in <config dir>/pridevan-cosmetics.json and sync() sends it to the backend when it changed,
 * so other players see it. What is worn is only what the account may use, however the store was
 * set. Capes come from the "cape" list of the catalog; apply() puts the chosen cape (and, with
 * elytra on, the same design on the elytra) into a skin.
 */
package net.pridevan.cosmetics;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.platform.NativeImage;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.core.ClientAsset;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.PlayerSkin;
import net.pridevan.PrideVan;
import net.pridevan.api.NitroApi;

public final class Cosmetics {
    private Cosmetics() {}

    /** A cape; its texture is 64·res by 32·res. */
    public record Cape(String id, String name, String rarity, Identifier texture, int res, boolean animated) {}

    public static final List<Cape> CAPES = new ArrayList<>();

    static {
        // The placeholder texture is 64 x 32, so every cape is res 1.
        for (JsonElement e : Accessories.DATA.getAsJsonArray("cape")) {
            JsonObject o = e.getAsJsonObject();
            CAPES.add(new Cape(o.get("id").getAsString(), o.get("name").getAsString(), o.get("rarity").getAsString(),
                    Accessories.PLACEHOLDER, 1, o.has("animated") && o.get("animated").getAsBoolean()));
        }
    }

    public static String cape = "none", hat = "none", wings = "none", pet = "none", body = "none";
    private static String shoes = "none", companion = "none";
    /** Show the cape design on elytra. */
    public static boolean elytra;

    /** The loadout the backend last took, so sync sends only changes. */
    private static volatile String sent;
    private static boolean skinChecked;
    private static Identifier skin;

    private static Path file() {
        return FabricLoader.getInstance().getConfigDir().resolve("pridevan-cosmetics.json");
    }

    public static void init() {
        Path f = file();
        if (!Files.exists(f)) return;
        try {
            JsonObject o = JsonParser.parseString(Files.readString(f)).getAsJsonObject();
            cape = slot(o, "cape");
            hat = slot(o, "hat");
            wings = slot(o, "wings");
            pet = slot(o, "pet");
            body = slot(o, "body");
            shoes = slot(o, "shoes");
            companion = slot(o, "companion");
            elytra = o.has("elytra") && o.get("elytra").getAsBoolean();
        } catch (Exception e) {
            PrideVan.LOG.warn("Could not read {}: {}", f, e.toString());
        }
    }

    private static String slot(JsonObject o, String k) {
        return o.has(k) ? o.get(k).getAsString() : "none";
    }

    public static void save() {
        JsonObject o = loadout();
        o.addProperty("elytra", elytra);
        try {
            Files.createDirectories(file().getParent());
            Files.writeString(file(), o.toString());
        } catch (Exception e) {
            PrideVan.LOG.warn("Could not save {}: {}", file(), e.toString());
        }
    }

    private static JsonObject loadout() {
        JsonObject o = new JsonObject();
        o.addProperty("cape", cape);
        o.addProperty("hat", hat);
        o.addProperty("wings", wings);
        o.addProperty("pet", pet);
        o.addProperty("companion", companion);
        o.addProperty("body", body);
        o.addProperty("shoes", shoes);
        return o;
    }

    /** Sends the loadout to the backend when it changed since the last accepted send. */
    public static void sync() {
        if (!NitroApi.enabled()) return;
        JsonObject o = loadout();
        String s = o.toString();
        if (s.equals(sent)) return;
        sent = s;
        // A failed send is tried again on the next sync.
        NitroApi.authed("/api/cosmetics/equip", o).whenComplete((r, err) -> { if (err != null) sent = null; });
    }

    public static void equip(String capeId) {
        cape = capeId;
        save();
    }

    public static void equip(String type, String id) {
        switch (type) {
            case "hat" -> hat = id;
            case "wings" -> wings = id;
            case "pet" -> pet = id;
            case "body" -> body = id;
            case "shoes" -> shoes = id;
            case "companion" -> companion = id;
            default -> { return; }
        }
        save();
    }

    /** What the player wears: an item the account may not use (NitroApi.canUse) is worn as nothing. */
    public static NitroApi.Equipped equipped() {
        return new NitroApi.Equipped(usable("hat", hat), usable("wings", wings), usable("pet", pet),
                usable("companion", companion), usable("body", body), usable("shoes", shoes));
    }

    private static String usable(String type, String id) {
        return NitroApi.canUse(type, id) ? id : "none";
    }

    /** The equipped cape, null for none or one the account may not use. */
    public static Cape current() {
        for (Cape c : CAPES) if (c.id().equals(cape) && NitroApi.canUse("cape", cape)) return c;
        return null;
    }

    /** The skin with the current cape, also on the elytra while elytra is on; unchanged without a cape. */
    public static PlayerSkin apply(PlayerSkin skin) {
        Cape c = current();
        if (c == null) return skin;
        ClientAsset.Texture t = new ClientAsset.Texture(c.texture());
        return new PlayerSkin(skin.body(), t, elytra ? t : skin.elytra(), skin.model(), skin.secure());
    }

    /** The custom skin <config dir>/pridevan/skin.png as a texture, looked up once; null without one. */
    public static Identifier localSkinTexture() {
        if (!skinChecked) {
            skinChecked = true;
            Path p = FabricLoader.getInstance().getConfigDir().resolve("pridevan/skin.png");
            if (Files.exists(p)) try (InputStream in = Files.newInputStream(p)) {
                Identifier id = Identifier.fromNamespaceAndPath("pridevan", "dynamic/skin");
                Minecraft.getInstance().getTextureManager().register(id, new DynamicTexture(() -> "pridevan_skin", NativeImage.read(in)));
                skin = id;
            } catch (Exception e) {
                PrideVan.LOG.warn("Could not load {}: {}", p, e.toString());
            }
        }
        return skin;
    }
}
