/*
 * Stand-in for the Fabric loader: reads every fabric.mod.json on the class path, weaves the mixin
 * configs they list into the game's classes with the real Mixin library, and calls the mods'
 * "client" entrypoints.
 */
package standin;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.loader.api.ModContainer;
import net.fabricmc.loader.api.Version;
import net.fabricmc.loader.api.metadata.ModMetadata;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class Loader {
    /** One fabric.mod.json; it answers as its own container, metadata and version. */
    public record Mod(String id, String version, List<String> client, List<String> mixins)
            implements ModContainer, ModMetadata, Version {
        @Override public ModMetadata getMetadata() { return this; }
        @Override public Version getVersion() { return this; }
        @Override public String getFriendlyString() { return version; }
    }

    private static final List<Mod> MODS = read();

    private static List<Mod> read() {
        List<Mod> mods = new ArrayList<>();
        try {
            for (URL url : Collections.list(ClassLoader.getSystemResources("fabric.mod.json"))) {
                try (Reader r = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    JsonObject o = JsonParser.parseReader(r).getAsJsonObject();
                    JsonObject entry = o.has("entrypoints") ? o.getAsJsonObject("entrypoints") : new JsonObject();
                    mods.add(new Mod(o.get("id").getAsString(), o.get("version").getAsString(),
                            strings(entry.get("client")), strings(o.get("mixins"))));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return mods;
    }

    private static List<String> strings(JsonElement array) {
        List<String> out = new ArrayList<>();
        if (array != null) for (JsonElement e : array.getAsJsonArray()) out.add(e.getAsString());
        return out;
    }

    public static Optional<ModContainer> mod(String id) {
        return MODS.stream().filter(m -> m.id.equals(id)).findFirst().map(m -> m);
    }

    /** The game folder: system property standin.gameDir (default "run"), created when missing. */
    public static Path gameDir() {
        try {
            return Files.createDirectories(Path.of(System.getProperty("standin.gameDir", "run")));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Constructs each mod's "client" entrypoint class and calls onInitializeClient(). */
    public static void invokeClientEntrypoints() {
        for (Mod mod : MODS) {
            for (String name : mod.client) {
                try {
                    ((ClientModInitializer) Class.forName(name).getDeclaredConstructor().newInstance())
                            .onInitializeClient();
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("entrypoint " + name + " of " + mod.id, e);
                }
            }
        }
    }

    /** Called from the agent's premain, before any game class is loaded. */
    static void weave(Instrumentation inst) throws ReflectiveOperationException {
        MixinBootstrap.init();
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        for (Mod mod : MODS) mod.mixins.forEach(Mixins::addConfiguration);
        // The phases are moved by the launcher, which the library reaches only from inside.
        Method phase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        phase.setAccessible(true);
        phase.invoke(null, MixinEnvironment.Phase.INIT);
        phase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        IMixinTransformer transformer = MixinServiceStandin.factory.createTransformer();
        inst.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String name, Class<?> redefined,
                                    ProtectionDomain domain, byte[] bytes) {
                if (name == null || !(name.startsWith("net/minecraft/") || name.startsWith("com/mojang/"))) return null;
                try {
                    String dotted = name.replace('/', '.');
                    return transformer.transformClassBytes(dotted, dotted, bytes);
                } catch (Throwable t) {
                    // The JVM would drop the error and load the class unwoven; a failed mixin
                    // stops the game as it does under the real loader.
                    t.printStackTrace();
                    Runtime.getRuntime().halt(1);
                    return null;
                }
            }
        });
    }
}
