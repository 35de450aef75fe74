/*
 * Stand-in for the game's GpuSampler: the address and filter modes a texture is read with, by
 * name, so that both the renderpearl and the blaze3d enums can make one.
 */
package com.mojang.blaze3d.textures;

public record GpuSampler(String addressU, String addressV, String minFilter, String magFilter, boolean mipmaps) {
}
