// Stand-in for the game's render pass: draws nothing, records every draw call.
package com.mojang.renderpearl.api.commands;

import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.pipeline.CompiledRenderPipeline;
import com.mojang.renderpearl.api.pipeline.IndexType;
import com.mojang.renderpearl.api.textures.GpuSampler;
import com.mojang.renderpearl.api.textures.GpuTextureView;

import java.util.ArrayList;
import java.util.List;

import org.jspecify.annotations.Nullable;

public class RenderPass implements AutoCloseable {
    /** One recorded draw: the vertex buffer's label ("none" for buffer-less draws) and the vertex or index count. */
    public record Draw(String bufferLabel, int count) {}

    private final String label;
    private final GpuTextureView colorTarget;
    private final List<Draw> draws = new ArrayList<>();
    private boolean closed;

    public RenderPass(String label, GpuTextureView colorTarget) {
        this.label = label;
        this.colorTarget = colorTarget;
    }

    public String label() {
        return label;
    }

    public GpuTextureView colorTarget() {
        return colorTarget;
    }

    /**
     * The pipeline is ignored here and never kept.
     */
    public void setPipeline(CompiledRenderPipeline pipeline) {
        checkOpen();
    }

    public void setUniform(String name, GpuTextureView view, GpuSampler sampler) {
        checkOpen();
    }

    /**
     * No draw reaches a GPU in this stub; each draw only appends a Draw to the list, where the
     * game's render pass issues the draw call.
     */
    public void draw(int vertexCount, int instanceCount, int firstVertex, int firstInstance) {
        checkOpen();
        draws.add(new Draw("none", vertexCount));
    }

    public void drawIndexed(GpuBuffer vertexBuffer, @Nullable GpuBuffer indexBuffer, IndexType type,
                            int baseVertex, int firstIndex, int indexCount) {
        checkOpen();
        if (vertexBuffer.isClosed()) {
            throw new IllegalStateException("draw from closed vertex buffer '" + vertexBuffer.label() + "'");
        }
        if (indexBuffer != null && indexBuffer.isClosed()) {
            throw new IllegalStateException("draw with closed index buffer '" + indexBuffer.label() + "'");
        }
        draws.add(new Draw(vertexBuffer.label(), indexCount));
    }

    public List<Draw> draws() {
        return draws;
    }

    private void checkOpen() {
        if (closed) {
            throw new IllegalStateException("render pass '" + label + "' is closed");
        }
    }

    @Override
    public void close() {
        closed = true;
    }
}
