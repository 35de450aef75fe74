/* Stand-in for the game's blaze3d AddressMode (002 API): how a sampler treats UVs past the edge. */
package com.mojang.blaze3d.textures;

public enum AddressMode {
    REPEAT, CLAMP_TO_EDGE
}
