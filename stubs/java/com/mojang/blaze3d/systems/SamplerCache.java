// Stand-in for the game's sampler cache: one sampler object per distinct combination of settings.
package com.mojang.blaze3d.systems;

import com.mojang.renderpearl.api.textures.AddressMode;
import com.mojang.renderpearl.api.textures.FilterMode;
import com.mojang.renderpearl.api.textures.GpuSampler;

import java.util.HashMap;
import java.util.Map;

public class SamplerCache {
    private final Map<GpuSampler, GpuSampler> samplers = new HashMap<>();

    public GpuSampler getSampler(AddressMode u, AddressMode v, FilterMode min, FilterMode mag, boolean mipmap) {
        GpuSampler key = new GpuSampler(u, v, min, mag, mipmap);
        return samplers.computeIfAbsent(key, k -> k);
    }

    public GpuSampler getClampToEdge(FilterMode filter) {
        return getSampler(AddressMode.CLAMP_TO_EDGE, AddressMode.CLAMP_TO_EDGE, filter, filter, false);
    }
}
