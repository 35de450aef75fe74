/*
 * Stand-in for the game's VertexFormat: named elements at byte offsets inside one vertex, plus the
 * nested Mode (how vertices form shapes, 002 API) and IndexType enums.
 */
package com.mojang.blaze3d.vertex;

import java.util.HashMap;
import java.util.Map;

public class VertexFormat {
    private final Map<String, Integer> offsets = new HashMap<>();
    private final int vertexSize;

    /** Element names each followed by its size in bytes, in order. */
    VertexFormat(Object... elements) {
        int at = 0;
        for (int i = 0; i < elements.length; i += 2) {
            offsets.put((String) elements[i], at);
            at += (Integer) elements[i + 1];
        }
        vertexSize = at;
    }

    public int getVertexSize() {
        return vertexSize;
    }

    /** Byte offset of the element in a vertex, or -1 when this format has none. */
    public int offsetOf(String element) {
        return offsets.getOrDefault(element, -1);
    }

    public enum Mode {
        QUADS;

        /** Indices needed to draw this many vertices: two triangles per four vertices. */
        public int indexCount(int vertices) {
            return vertices / 4 * 6;
        }
    }

    public enum IndexType {
        INT
    }
}
