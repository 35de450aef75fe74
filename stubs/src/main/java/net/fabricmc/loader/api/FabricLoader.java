/*
 * Stand-in for the Fabric loader API: the config folder and the mods found by
 * standin.Loader (one per fabric.mod.json on the class path).
 */
package net.fabricmc.loader.api;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;

import standin.Loader;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    /** gameDir/config, created when missing. */
    public Path getConfigDir() {
        try {
            return Files.createDirectories(Loader.gameDir().resolve("config"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public Optional<ModContainer> getModContainer(String id) {
        return Loader.mod(id);
    }
}
