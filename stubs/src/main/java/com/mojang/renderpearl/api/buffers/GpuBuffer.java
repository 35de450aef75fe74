/*
 * Stand-in for the game's renderpearl GpuBuffer (the 001 GPU API): there is no GPU, so a buffer is
 * its label, usage bits and a copy of its bytes in memory. The blaze3d GpuBuffer extends it, so
 * calls that give a buffer suit both APIs.
 */
package com.mojang.renderpearl.api.buffers;

import java.nio.ByteBuffer;

public class GpuBuffer {
    private final String label;
    private final int usage;
    private final ByteBuffer data;

    public GpuBuffer(String label, int usage, ByteBuffer data) {
        this.label = label;
        this.usage = usage;
        this.data = data;
    }

    public int size() {
        return data.capacity();
    }

    /** The whole buffer as one slice. */
    public GpuBufferSlice slice() {
        return new GpuBufferSlice(this, 0, size());
    }
}
