/*
 * Stand-in for the game's ClientAsset: Texture names a texture file by its id.
 */
package net.minecraft.core;

import net.minecraft.resources.Identifier;

public interface ClientAsset {
    record Texture(Identifier texturePath) implements ClientAsset {
    }
}
