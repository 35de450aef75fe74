/* Stand-in for the game's TextureAtlasSprite: an image inside a texture atlas, known by its atlas. */
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.Identifier;

public record TextureAtlasSprite(Identifier atlasLocation) {
}
