/*
 * Saves and restores the modules in <config dir>/pridevan.json: for every module, by id, whether
 * it is enabled and the value of each setting by setting id; for HUD modules also the place
 * (fractions of the GUI size) and the scale. Entries the file lacks keep their defaults, and
 * entries for unknown modules or settings are ignored. fresh is true when no file was found, so
 * the HUD applies the default layout on its first frame.
 */
package net.pridevan;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.pridevan.module.HudModule;
import net.pridevan.module.Module;
import net.pridevan.module.ModuleManager;
import net.pridevan.module.Setting;

public final class Config {
    private Config() {}

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /** True when no saved config existed; the HUD clears it after laying modules out. */
    public static boolean fresh;

    private static Path file() {
        return FabricLoader.getInstance().getConfigDir().resolve("pridevan.json");
    }

    public static void load() {
        Path f = file();
        fresh = !Files.exists(f);
        if (fresh) return;
        try {
            JsonObject all = JsonParser.parseString(Files.readString(f)).getAsJsonObject();
            List<Runnable> apply = new ArrayList<>();
            for (Module m : ModuleManager.ALL) {
                if (!all.has(m.id)) continue;
                JsonObject o = all.getAsJsonObject(m.id);
                boolean on = o.has("enabled") ? o.get("enabled").getAsBoolean() : m.isEnabled();
                apply.add(() -> m.setEnabled(on));
                JsonObject s = o.has("settings") ? o.getAsJsonObject("settings") : new JsonObject();
                for (Setting<?> st : m.settings) {
                    if (s.has(st.id)) apply.add(read(st, s.get(st.id)));
                }
                if (m instanceof HudModule h) {
                    double x = o.has("x") ? o.get("x").getAsDouble() : h.x;
                    double y = o.has("y") ? o.get("y").getAsDouble() : h.y;
                    double k = o.has("scale") ? o.get("scale").getAsDouble() : h.scale.get();
                    apply.add(() -> { h.x = x; h.y = y; h.scale.set(k); });
                }
            }
            // Nothing is applied until the whole file has been read.
            apply.forEach(Runnable::run);
        } catch (Exception e) {
            // A broken file leaves the defaults in place; the next save replaces it.
            PrideVan.LOG.warn("Could not read {}: {}", f, e.toString());
        }
    }

    /** Reads one setting's value now and answers what sets it. */
    private static Runnable read(Setting<?> st, JsonElement v) {
        if (st instanceof Setting.Bool b) { boolean x = v.getAsBoolean(); return () -> b.set(x); }
        if (st instanceof Setting.Slider sl) { double x = v.getAsDouble(); return () -> sl.set(x); }
        if (st instanceof Setting.Mode md) { int x = v.getAsInt(); return () -> md.set(x); }
        return () -> { };
    }

    public static void save() {
        JsonObject all = new JsonObject();
        for (Module m : ModuleManager.ALL) {
            JsonObject o = new JsonObject();
            o.addProperty("enabled", m.isEnabled());
            JsonObject s = new JsonObject();
            for (Setting<?> st : m.settings) {
                // Actions hold no value.
                if (st.get() instanceof Boolean b) s.addProperty(st.id, b);
                else if (st.get() instanceof Number n) s.addProperty(st.id, n);
            }
            o.add("settings", s);
            if (m instanceof HudModule h) {
                o.addProperty("x", h.x);
                o.addProperty("y", h.y);
                o.addProperty("scale", h.scale.get());
            }
            all.add(m.id, o);
        }
        Path f = file();
        try {
            Files.createDirectories(f.getParent());
            Files.writeString(f, GSON.toJson(all));
        } catch (Exception e) {
            PrideVan.LOG.warn("Could not save {}: {}", f, e.toString());
        }
    }
}
