/*
 * Stand-in for the game's blaze3d GpuBuffer (the 002 GPU API). It extends the renderpearl buffer,
 * so the device and the shared index buffer can answer one buffer that both SkyMesh copies accept.
 */
package com.mojang.blaze3d.buffers;

public class GpuBuffer extends com.mojang.renderpearl.api.buffers.GpuBuffer {
    public static final int USAGE_VERTEX = 32;

    @Override
    public GpuBufferSlice slice() {
        return new GpuBufferSlice();
    }
}
