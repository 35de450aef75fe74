/* Stand-in for the game's renderpearl PrimitiveTopology (001 API): how vertices form shapes. */
package com.mojang.renderpearl.api.pipeline;

public enum PrimitiveTopology {
    QUADS;

    /** Indices needed to draw this many vertices: two triangles per four vertices. */
    public int indexCount(int vertices) {
        return vertices / 4 * 6;
    }
}
