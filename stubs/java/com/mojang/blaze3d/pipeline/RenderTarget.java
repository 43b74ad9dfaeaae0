// Stand-in for the game's render target: a colour texture and an optional depth texture of one size.
package com.mojang.blaze3d.pipeline;

import com.mojang.renderpearl.api.GpuFormat;
import com.mojang.renderpearl.api.textures.GpuTexture;
import com.mojang.renderpearl.api.textures.GpuTextureView;

import org.jspecify.annotations.Nullable;

public class RenderTarget {
    public int width;
    public int height;
    private @Nullable GpuTexture colorTexture;
    private @Nullable GpuTextureView colorTextureView;
    private @Nullable GpuTexture depthTexture;

    public RenderTarget(String name, int width, int height, GpuFormat color, @Nullable GpuFormat depth) {
        this.width = width;
        this.height = height;
        this.colorTexture = new GpuTexture(name + " / Color", width, height, color);
        this.colorTextureView = new GpuTextureView(colorTexture);
        this.depthTexture = depth == null ? null : new GpuTexture(name + " / Depth", width, height, depth);
    }

    /** Null once the buffers were destroyed. */
    public @Nullable GpuTexture getColorTexture() {
        return colorTexture;
    }

    public @Nullable GpuTextureView getColorTextureView() {
        return colorTextureView;
    }

    public @Nullable GpuTexture getDepthTexture() {
        return depthTexture;
    }

    /**
     * Here it only drops the references; the game's render target also closes each texture before
     * clearing it.
     */
    public void destroyBuffers() {
        colorTexture = null;
        colorTextureView = null;
        depthTexture = null;
    }
}
