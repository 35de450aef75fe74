/*
 * Where the Sky module keeps the image imported for its Custom theme: custom-sky.png in the mod's
 * folder under the game's config directory. The folder is made when an image is first imported.
 */
package net.pridevan.sky;

import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

public final class CustomSky {
    private CustomSky() {}

    public static Path customFile() {
        return FabricLoader.getInstance().getConfigDir().resolve("pridevan/custom-sky.png");
    }
}
