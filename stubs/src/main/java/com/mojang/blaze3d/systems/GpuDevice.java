/* Stand-in for the game's GpuDevice: makes buffers (copies of the given bytes) and command encoders. */
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.buffers.GpuBuffer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.function.Supplier;

public class GpuDevice {
    /** Copies the bytes, as an upload would: the caller may free its memory right after. */
    public GpuBuffer createBuffer(Supplier<String> label, int usage, ByteBuffer data) {
        ByteBuffer copy = ByteBuffer.allocate(data.remaining()).order(ByteOrder.LITTLE_ENDIAN);
        copy.put(data.duplicate()).flip();
        return new GpuBuffer(label.get(), usage, copy);
    }

    public CommandEncoder createCommandEncoder() {
        return new CommandEncoder();
    }
}
