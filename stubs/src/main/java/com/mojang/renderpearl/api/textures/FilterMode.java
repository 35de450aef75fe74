/* Stand-in for the game's renderpearl FilterMode (001 API): how a sampler reads between texels. */
package com.mojang.renderpearl.api.textures;

public enum FilterMode {
    LINEAR
}
