/* Stand-in for the game's CommandEncoder: opens render passes (002 API). */
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.textures.GpuTextureView;

import java.util.OptionalDouble;
import java.util.OptionalInt;
import java.util.function.Supplier;

public class CommandEncoder {
    // There are no pixels, so the targets and the clear values change nothing.
    public RenderPass createRenderPass(Supplier<String> label, GpuTextureView colorTarget, OptionalInt clearColor,
                                       GpuTextureView depthTarget, OptionalDouble clearDepth) {
        return new RenderPass(label.get());
    }
}
