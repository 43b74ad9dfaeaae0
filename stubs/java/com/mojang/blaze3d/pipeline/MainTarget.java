// Stand-in for the game's main window target: colour plus 32-bit float depth.
package com.mojang.blaze3d.pipeline;

import com.mojang.renderpearl.api.GpuFormat;

public class MainTarget extends RenderTarget {
    public MainTarget(int width, int height) {
        super("Main", width, height, GpuFormat.RGBA8_UNORM, GpuFormat.D32_FLOAT);
    }
}
