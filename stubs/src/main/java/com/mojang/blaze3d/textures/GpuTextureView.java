/*
 * Stand-in for the game's GpuTextureView: a handle to a texture to bind; there are no texels, only
 * the label the texture was made with, which a frame prints for the pass that binds it.
 */
package com.mojang.blaze3d.textures;

public record GpuTextureView(String label) {
}
