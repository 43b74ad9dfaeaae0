// Stand-in for the game's GPU sampler: the settings it was made with.
package com.mojang.renderpearl.api.textures;

public record GpuSampler(AddressMode addressU, AddressMode addressV, FilterMode minFilter, FilterMode magFilter,
                         boolean mipmap) {}
