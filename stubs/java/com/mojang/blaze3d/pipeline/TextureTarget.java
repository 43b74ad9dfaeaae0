// Stand-in for the game's off-screen texture target.
package com.mojang.blaze3d.pipeline;

import com.mojang.renderpearl.api.GpuFormat;

import org.jspecify.annotations.Nullable;

public class TextureTarget extends RenderTarget {
    public TextureTarget(String name, int width, int height, GpuFormat color, @Nullable GpuFormat depth) {
        super(name, width, height, color, depth);
    }
}
