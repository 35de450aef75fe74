/* Stand-in for the game's AbstractTexture: a texture's view and its sampler. */
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.textures.GpuSampler;
import com.mojang.blaze3d.textures.GpuTextureView;

public abstract class AbstractTexture implements AutoCloseable {
    protected GpuTextureView textureView;
    protected GpuSampler sampler;

    public GpuTextureView getTextureView() {
        return textureView;
    }

    @Override
    public void close() {
        textureView = null;
    }
}
