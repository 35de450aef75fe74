/* Stand-in for the game's renderpearl AddressMode (001 API): how a sampler treats UVs past the edge. */
package com.mojang.renderpearl.api.textures;

public enum AddressMode {
    REPEAT, CLAMP_TO_EDGE
}
