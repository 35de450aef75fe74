/*
 * Stand-in for the game's DynamicTexture: a texture made from a NativeImage held in memory.
 * upload() gives it a new texture view, labelled as the texture, after its pixels changed.
 */
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.AddressMode;
import com.mojang.blaze3d.textures.FilterMode;
import com.mojang.blaze3d.textures.GpuTextureView;

import java.util.function.Supplier;

public class DynamicTexture extends AbstractTexture {
    private final Supplier<String> label;
    private final NativeImage pixels;

    public DynamicTexture(Supplier<String> label, NativeImage pixels) {
        this.label = label;
        this.pixels = pixels;
        this.sampler = RenderSystem.getSamplerCache()
                .getSampler(AddressMode.CLAMP_TO_EDGE, AddressMode.CLAMP_TO_EDGE, FilterMode.NEAREST, FilterMode.NEAREST, false);
        upload();
    }

    public NativeImage getPixels() {
        return pixels;
    }

    public void upload() {
        textureView = new GpuTextureView(label.get());
    }

    @Override
    public void close() {
        pixels.close();
        super.close();
    }
}
