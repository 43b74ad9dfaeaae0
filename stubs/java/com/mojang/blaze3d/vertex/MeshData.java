// Stand-in for the game's finished mesh: the vertex bytes and how to draw them.
package com.mojang.blaze3d.vertex;

import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;
import com.mojang.renderpearl.api.vertex.VertexFormat;

public class MeshData implements AutoCloseable {
    public record DrawState(VertexFormat format, int vertexCount, PrimitiveTopology topology) {}

    private final ByteBufferBuilder.Result vertices;
    private final DrawState drawState;

    public MeshData(ByteBufferBuilder.Result vertices, DrawState drawState) {
        this.vertices = vertices;
        this.drawState = drawState;
    }

    public ByteBufferBuilder.Result vertexBufferSlice() {
        return vertices;
    }

    public DrawState drawState() {
        return drawState;
    }

    @Override
    public void close() {
        vertices.close();
    }
}
