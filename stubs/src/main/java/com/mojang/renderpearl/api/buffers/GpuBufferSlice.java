/* Stand-in for the game's renderpearl GpuBufferSlice: a byte range of a GpuBuffer, as a handle. */
package com.mojang.renderpearl.api.buffers;

public class GpuBufferSlice {
}
