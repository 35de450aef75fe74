/* Stand-in for the game's blaze3d FilterMode (002 API): how a sampler reads between texels. */
package com.mojang.blaze3d.textures;

public enum FilterMode {
    NEAREST, LINEAR
}
