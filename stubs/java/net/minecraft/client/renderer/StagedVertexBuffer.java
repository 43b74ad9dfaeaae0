// Stand-in for Minecraft's StagedVertexBuffer: per-RenderType vertex builders, uploaded into GPU buffers for one frame.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.pipeline.IndexType;
import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import net.minecraft.client.renderer.rendertype.RenderType;
import org.jspecify.annotations.Nullable;

public class StagedVertexBuffer {
    public record ExecuteInfo(GpuBuffer vertexBuffer, @Nullable GpuBuffer indexBuffer, IndexType indexType,
            int baseVertex, int firstIndex, int indexCount, PrimitiveTopology topology) {
    }

    private final Supplier<String> label;
    private final int size;
    private final Map<RenderType, BufferBuilder> builders = new IdentityHashMap<>();
    private final List<GpuBuffer> uploaded = new ArrayList<>();

    public StagedVertexBuffer(Supplier<String> label, int size) {
        this.label = label;
        this.size = size;
    }

    public VertexConsumer getBuffer(RenderType type) {
        return builders.computeIfAbsent(type,
                t -> new BufferBuilder(new ByteBufferBuilder(size), t.primitiveTopology(), t.format()));
    }

    /** Uploads what was written for the type since its last upload; null when nothing was. */
    public @Nullable ExecuteInfo upload(RenderType type) {
        BufferBuilder builder = builders.remove(type);
        if (builder == null) {
            return null;
        }
        try (MeshData mesh = builder.build()) {
            if (mesh == null) {
                return null;
            }
            String name = label.get() + " " + type;
            GpuBuffer buffer = RenderSystem.getDevice().createBuffer(() -> name, 32, mesh.vertexBufferSlice().byteBuffer());
            uploaded.add(buffer);
            PrimitiveTopology topology = mesh.drawState().topology();
            int vertexCount = mesh.drawState().vertexCount();
            int indexCount = topology == PrimitiveTopology.QUADS ? vertexCount / 4 * 6 : vertexCount;
            RenderSystem.AutoStorageIndexBuffer seq = RenderSystem.getSequentialBuffer(topology);
            seq.requestIndexCount(indexCount);
            return new ExecuteInfo(buffer, null, seq.type(), 0, 0, indexCount, topology);
        }
    }

    /** Closes the buffers uploaded since the last call and drops builders never uploaded. */
    public void endDraw() {
        for (GpuBuffer buffer : uploaded) {
            if (!buffer.isClosed()) {
                buffer.close();
            }
        }
        uploaded.clear();
        builders.clear();
    }
}
