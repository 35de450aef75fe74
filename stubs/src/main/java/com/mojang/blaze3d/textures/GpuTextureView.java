/* Stand-in for the game's GpuTextureView: a handle to a texture to bind; there are no texels. */
package com.mojang.blaze3d.textures;

public record GpuTextureView() {
}
