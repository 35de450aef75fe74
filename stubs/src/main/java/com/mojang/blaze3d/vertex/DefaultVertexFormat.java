/* Stand-in for the game's DefaultVertexFormat: the one format the mod builds meshes with. */
package com.mojang.blaze3d.vertex;

public final class DefaultVertexFormat {
    public static final VertexFormat POSITION_TEX_COLOR = new VertexFormat("Position", 12, "UV0", 8, "Color", 4);

    private DefaultVertexFormat() {
    }
}
