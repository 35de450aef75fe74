/*
 * Stand-in for the game's renderpearl GpuBuffer (the 001 GPU API): there is no GPU and nothing
 * reads a buffer's bytes, so a buffer is only a handle. The blaze3d GpuBuffer extends it, so
 * calls that give a buffer suit both APIs.
 */
package com.mojang.renderpearl.api.buffers;

public class GpuBuffer {
    /** The whole buffer as one slice. */
    public GpuBufferSlice slice() {
        return new GpuBufferSlice();
    }
}
