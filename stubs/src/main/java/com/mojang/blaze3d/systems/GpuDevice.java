/* Stand-in for the game's GpuDevice: makes buffers (handles; nothing reads their bytes) and command encoders. */
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.buffers.GpuBuffer;

import java.nio.ByteBuffer;
import java.util.function.Supplier;

public class GpuDevice {
    public GpuBuffer createBuffer(Supplier<String> label, int usage, ByteBuffer data) {
        return new GpuBuffer();
    }

    public CommandEncoder createCommandEncoder() {
        return new CommandEncoder();
    }
}
