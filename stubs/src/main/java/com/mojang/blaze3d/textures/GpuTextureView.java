/* Stand-in for the game's GpuTextureView: which texture is bound, and its size; there are no texels. */
package com.mojang.blaze3d.textures;

public record GpuTextureView(String label, int width, int height) {
}
