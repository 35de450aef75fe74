/*
 * Stand-in for the game's SamplerCache: one sampler per combination of modes, asked with either
 * the renderpearl (001) or the blaze3d (002) enums.
 */
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.textures.AddressMode;
import com.mojang.blaze3d.textures.FilterMode;
import com.mojang.blaze3d.textures.GpuSampler;

import java.util.HashMap;
import java.util.Map;

public class SamplerCache {
    private final Map<GpuSampler, GpuSampler> samplers = new HashMap<>();

    public GpuSampler getSampler(com.mojang.renderpearl.api.textures.AddressMode u,
                                 com.mojang.renderpearl.api.textures.AddressMode v,
                                 com.mojang.renderpearl.api.textures.FilterMode min,
                                 com.mojang.renderpearl.api.textures.FilterMode mag, boolean mipmaps) {
        return get(new GpuSampler(u.name(), v.name(), min.name(), mag.name(), mipmaps));
    }

    public GpuSampler getSampler(AddressMode u, AddressMode v, FilterMode min, FilterMode mag, boolean mipmaps) {
        return get(new GpuSampler(u.name(), v.name(), min.name(), mag.name(), mipmaps));
    }

    private GpuSampler get(GpuSampler key) {
        return samplers.computeIfAbsent(key, k -> k);
    }
}
