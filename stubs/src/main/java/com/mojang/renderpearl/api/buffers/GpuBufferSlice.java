/* Stand-in for the game's renderpearl GpuBufferSlice: a byte range of a GpuBuffer. */
package com.mojang.renderpearl.api.buffers;

public class GpuBufferSlice {
    private final GpuBuffer buffer;
    private final int offset;
    private final int length;

    public GpuBufferSlice(GpuBuffer buffer, int offset, int length) {
        this.buffer = buffer;
        this.offset = offset;
        this.length = length;
    }

    public GpuBuffer buffer() {
        return buffer;
    }

    public int offset() {
        return offset;
    }

    public int length() {
        return length;
    }
}
