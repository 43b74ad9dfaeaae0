// Stand-in for the game's GPU texture: a label, a size and a format, no pixels.
package com.mojang.renderpearl.api.textures;

import com.mojang.renderpearl.api.GpuFormat;

public class GpuTexture {
    private final String label;
    private final int width;
    private final int height;
    private final GpuFormat format;

    public GpuTexture(String label, int width, int height, GpuFormat format) {
        this.label = label;
        this.width = width;
        this.height = height;
        this.format = format;
    }

    public int width() {
        return width;
    }

    public int height() {
        return height;
    }

    public GpuFormat getFormat() {
        return format;
    }
}
