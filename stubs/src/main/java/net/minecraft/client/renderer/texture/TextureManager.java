/*
 * Stand-in for the game's TextureManager: textures by id. An id nobody registered is loaded from
 * assets/<namespace>/<path> on the class path, or is a 1x1 blank image when there is none.
 */
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

public class TextureManager {
    private final Map<Identifier, AbstractTexture> textures = new HashMap<>();

    public void register(Identifier id, AbstractTexture texture) {
        AbstractTexture old = textures.put(id, texture);
        if (old != null && old != texture) old.close();
    }

    public AbstractTexture getTexture(Identifier id) {
        return textures.computeIfAbsent(id, TextureManager::load);
    }

    private static AbstractTexture load(Identifier id) {
        String path = "assets/" + id.getNamespace() + "/" + id.getPath();
        try (InputStream in = TextureManager.class.getClassLoader().getResourceAsStream(path)) {
            if (in != null) return new DynamicTexture(id::toString, NativeImage.read(in));
        } catch (IOException e) {
            // An unreadable image counts as missing.
        }
        return new DynamicTexture(id::toString, new NativeImage(1, 1, false));
    }
}
