/* Stand-in for the game's blaze3d GpuBufferSlice (002 API), a renderpearl slice as well. */
package com.mojang.blaze3d.buffers;

public class GpuBufferSlice extends com.mojang.renderpearl.api.buffers.GpuBufferSlice {
}
