/* Stand-in for the game's RenderTarget: its colour and depth texture views, no pixels. */
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.textures.GpuTextureView;

public class RenderTarget {
    private final GpuTextureView color = new GpuTextureView("main color");
    private final GpuTextureView depth = new GpuTextureView("main depth");

    public GpuTextureView getColorTextureView() {
        return color;
    }

    public GpuTextureView getDepthTextureView() {
        return depth;
    }
}
