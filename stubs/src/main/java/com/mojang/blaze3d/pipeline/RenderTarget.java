/* Stand-in for the game's RenderTarget: a size and its colour and depth texture views, no pixels. */
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.textures.GpuTextureView;

public class RenderTarget {
    public final int width;
    public final int height;
    private final GpuTextureView color;
    private final GpuTextureView depth;

    public RenderTarget(int width, int height) {
        this.width = width;
        this.height = height;
        this.color = new GpuTextureView("Color", width, height);
        this.depth = new GpuTextureView("Depth", width, height);
    }

    public GpuTextureView getColorTextureView() {
        return color;
    }

    public GpuTextureView getDepthTextureView() {
        return depth;
    }
}
