// Stand-in for the game's vertex builder: writes each vertex's elements as bytes at their format offsets.
package com.mojang.blaze3d.vertex;

import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;
import com.mojang.renderpearl.api.vertex.VertexFormat;
import com.mojang.renderpearl.api.vertex.VertexFormatElement;

import java.nio.ByteBuffer;

import org.jspecify.annotations.Nullable;

public class BufferBuilder implements VertexConsumer {
    private final ByteBufferBuilder bytes;
    private final PrimitiveTopology topology;
    private final VertexFormat format;
    private final int vertexSize;
    private final int position;
    private final int color;
    private final int uv0;
    private final int uv1;
    private final int uv2;
    private final int normal;
    private int start = -1;
    private int vertexCount;
    private int vertex = -1;
    private boolean built;

    public BufferBuilder(ByteBufferBuilder bytes, PrimitiveTopology topology, VertexFormat format) {
        this.bytes = bytes;
        this.topology = topology;
        this.format = format;
        this.vertexSize = format.getVertexSize();
        this.position = offsetOf(format, "Position");
        this.color = offsetOf(format, "Color");
        this.uv0 = offsetOf(format, "UV0");
        this.uv1 = offsetOf(format, "UV1");
        this.uv2 = offsetOf(format, "UV2");
        this.normal = offsetOf(format, "Normal");
    }

    private static int offsetOf(VertexFormat format, String name) {
        for (VertexFormatElement e : format.getElements()) {
            if (e.name().equals(name)) {
                return e.offset();
            }
        }
        return -1;
    }

    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        if (built) {
            throw new IllegalStateException("builder was already built");
        }
        int at = bytes.reserve(vertexSize);
        if (start < 0) {
            start = at;
        } else if (at != start + vertexCount * vertexSize) {
            throw new IllegalStateException("another builder wrote into the same byte buffer");
        }
        vertex = at;
        vertexCount++;
        ByteBuffer b = bytes.buffer();
        // The whole vertex is zeroed, so an element never set stays 0; the game's builder instead
        // throws when a vertex is finished with elements missing.
        for (int i = 0; i < vertexSize; i++) {
            b.put(at + i, (byte) 0);
        }
        if (position >= 0) {
            b.putFloat(at + position, x).putFloat(at + position + 4, y).putFloat(at + position + 8, z);
        }
        return this;
    }

    /** The buffer positioned for writing the current vertex, or null when the format lacks the element. */
    private @Nullable ByteBuffer element(int offset) {
        if (vertex < 0) {
            throw new IllegalStateException("no vertex started");
        }
        return offset < 0 ? null : bytes.buffer();
    }

    @Override
    public VertexConsumer setColor(int argb) {
        ByteBuffer b = element(color);
        if (b != null) {
            int at = vertex + color;
            b.put(at, (byte) (argb >>> 16));
            b.put(at + 1, (byte) (argb >>> 8));
            b.put(at + 2, (byte) argb);
            b.put(at + 3, (byte) (argb >>> 24));
        }
        return this;
    }

    @Override
    public VertexConsumer setUv(float u, float v) {
        ByteBuffer b = element(uv0);
        if (b != null) {
            b.putFloat(vertex + uv0, u).putFloat(vertex + uv0 + 4, v);
        }
        return this;
    }

    @Override
    public VertexConsumer setOverlay(int packed) {
        putPacked(uv1, packed);
        return this;
    }

    @Override
    public VertexConsumer setLight(int packed) {
        putPacked(uv2, packed);
        return this;
    }

    private void putPacked(int offset, int packed) {
        ByteBuffer b = element(offset);
        if (b != null) {
            b.putShort(vertex + offset, (short) (packed & 0xFFFF));
            b.putShort(vertex + offset + 2, (short) (packed >>> 16));
        }
    }

    @Override
    public VertexConsumer setNormal(float x, float y, float z) {
        ByteBuffer b = element(normal);
        if (b != null) {
            // No clamping here, so a component outside -1..1 wraps in the byte (1.5 gives 190,
            // stored as -66); the game clamps each component to -1..1 first.
            b.put(vertex + normal, (byte) (int) (x * 127.0F));
            b.put(vertex + normal + 1, (byte) (int) (y * 127.0F));
            b.put(vertex + normal + 2, (byte) (int) (z * 127.0F));
        }
        return this;
    }

    /** The finished mesh, or null when no vertex was written. The builder takes no more vertices afterwards. */
    public @Nullable MeshData build() {
        if (built) {
            throw new IllegalStateException("builder was already built");
        }
        built = true;
        if (vertexCount == 0) {
            return null;
        }
        return new MeshData(bytes.result(start, vertexCount * vertexSize),
                new MeshData.DrawState(format, vertexCount, topology));
    }
}
