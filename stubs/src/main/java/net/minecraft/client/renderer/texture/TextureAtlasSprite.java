/* Stand-in for the game's TextureAtlasSprite: a named image inside a texture atlas. */
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.Identifier;

public record TextureAtlasSprite(Identifier atlasLocation, Identifier name) {
}
