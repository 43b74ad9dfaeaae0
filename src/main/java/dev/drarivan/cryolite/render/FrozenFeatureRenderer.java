package dev.drarivan.cryolite.render;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.CompactVectorArray;
import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.commands.RenderPass;
import com.mojang.renderpearl.api.pipeline.IndexType;
import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;

import dev.drarivan.cryolite.core.Cryolite;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import net.minecraft.client.renderer.StagedVertexBuffer;
import net.minecraft.client.renderer.feature.FeatureFrameContext;
import net.minecraft.client.renderer.feature.FeatureRenderer;
import net.minecraft.client.renderer.oit.OitStage;
import net.minecraft.client.renderer.rendertype.PreparedRenderType;

import org.joml.Matrix4fStack;
import org.joml.Vector3f;
import org.jspecify.annotations.Nullable;
import org.lwjgl.system.MemoryUtil;

/**
 * Draws cache-served region draws.
 *
 * <p>All setup happens in {@link #prepareGroup}; {@link #executeGroup} only issues the draws.</p>
 */
public final class FrozenFeatureRenderer implements FeatureRenderer<FrozenSubmit> {

    /** A submit prepared for drawing in prepareGroup. */
    private record Prepared(
            PreparedRenderType renderType, RegionDraw draw, int firstIndex, int indexCount,
            /** Non-null for sorted draws: a transient INT index buffer with the quads in camera
             * order. */
            @Nullable GpuBuffer indexBuffer
    ) {}

    // group index -> prepared draws
    private final List<List<Prepared>> groups = new ArrayList<>();

    /** Counters of prepared draws and of draws that were sorted by camera. */
    public static int preparedDraws;

    /**
     * Both counters are static and shared by every instance; only prepareGroup increments them.
     */
    public static int sortedDraws;

    /** Distinct render type names (first 40 characters) of draws that were sorted by camera. */
    public static final Set<String> SORTED_TYPES = new TreeSet<>();

    /**
     * Appends exactly one list per call, and executeGroup looks it up by group index, so groups
     * must be prepared in index order. finishExecute clears the lists once the frame is done.
     */
    @Override
    public void prepareGroup(
            final FeatureFrameContext context, final List<FrozenSubmit> submits, final boolean strictlyOrdered
    ) {
        final List<Prepared> prepared = new ArrayList<>(submits.size());

        // The render type is prepared with the submit's pose multiplied onto the model-view stack.
        final Matrix4fStack modelView = RenderSystem.getModelViewStack();

        // The shared quad index buffer must cover firstIndex + indexCount. For example, firstIndex
        // 600 with 1200 indices requests 1800.
        final RenderSystem.AutoStorageIndexBuffer seq =
                RenderSystem.getSequentialBuffer(PrimitiveTopology.QUADS);
        for (final FrozenSubmit submit : submits) {
            // Closed buffers are neither prepared nor counted.
            if (submit.draw().buffer().isClosed()) continue; // buffer already closed; skip
            // The pop in finally keeps the stack balanced even if prepare throws.
            modelView.pushMatrix();
            final PreparedRenderType renderType;
            try {
                modelView.mul(submit.pose());
                renderType = submit.draw().renderType().prepare();
            } finally {
                modelView.popMatrix();
            }
            preparedDraws++;

            final int[] ranges = submit.sortedQuadRanges();
            if (ranges != null) {
                // Sorted draw: ranges are [firstQuad, quadCount] pairs; the quads are emitted in
                // camera order through their own index buffer.
                int quads = 0;
                // Odd slots hold quad counts. For example, [0, 10, 50, 5] gives 15 quads, which is
                // 90 indices.
                for (int i = 1; i < ranges.length; i += 2) quads += ranges[i];
                sortedDraws++;
                final String t = submit.draw().renderType().toString();
                SORTED_TYPES.add(t.substring(0, Math.min(t.length(), 40)));
                // A sorted submit with no quads is still counted but adds no draw and no index
                // buffer.
                if (quads > 0) {
                    // firstIndex is 0 because the sorted buffer holds only this submit's quads.
                    prepared.add(new Prepared(renderType, submit.draw(), 0, quads * 6, sortedIndices(submit, ranges, quads)));
                }
                continue;
            }

            seq.requestIndexCount(submit.firstIndex() + submit.indexCount());
            prepared.add(new Prepared(renderType, submit.draw(), submit.firstIndex(), submit.indexCount(), null));
        }
        groups.add(prepared);
    }

    /**
     * Builds a transient index buffer of {@code quads * 6} INT indices by sorting the given quads'
     * centroids, transformed by the submit's pose, with the current projection's vertex sorting.
     */
    private static GpuBuffer sortedIndices(
            final FrozenSubmit submit, final int[] ranges, final int quads
    ) {
        // Indexed as q * 3, so sorted ranges must come from a draw with centroids.
        final float[] centroids = submit.draw().centroids();
        // Maps each sorted point back to its quad index.
        final int[] quadOf = new int[quads];
        final CompactVectorArray points = new CompactVectorArray(quads);
        final Vector3f p = new Vector3f();
        int n = 0;
        // Fills exactly quads points, since quads is the sum of the same counts.
        for (int i = 0; i < ranges.length; i += 2) {
            for (int q = ranges[i]; q < ranges[i] + ranges[i + 1]; q++) {
                submit.pose().transformPosition(
                        centroids[q * 3], centroids[q * 3 + 1], centroids[q * 3 + 2], p);
                points.set(n, p);
                quadOf[n++] = q;
            }
        }
        // order indexes into points; quadOf maps each entry back to its quad.
        final int[] order = RenderSystem.getProjectionType().vertexSorting().sort(points);

        // Staging memory is freed once the buffer has been created from it.
        final ByteBuffer indices = MemoryUtil.memAlloc(quads * 6 * 4);
        try {
            for (final int k : order) {
                // A quad's four vertices start at quad * 4 and are written as two triangles. For
                // example, quad 3 gives 12,13,14,14,15,12.
                final int v = quadOf[k] * 4;
                indices.putInt(v).putInt(v + 1).putInt(v + 2)
                       .putInt(v + 2).putInt(v + 3).putInt(v);
            }
            // flip limits the readable range to the indices just written.
            indices.flip();
            final GpuBuffer buffer = RenderSystem.getDevice()
                    .createBuffer(() -> "Cryolite sorted indices", 64, indices);
            // Released later rather than now: the draw still uses it.
            Cryolite.releaseLater(buffer);
            return buffer;
        } finally {
            MemoryUtil.memFree(indices);
        }
    }

    public void executeGroup(
            final FeatureFrameContext context,
            @Nullable final OitStage stage,
            final RenderPass renderPass,
            final int groupIndex,
            final List<FrozenSubmit> submits,
            final boolean strictlyOrdered
    ) {
        // A group with no prepared list draws nothing.
        if (groupIndex >= groups.size()) return;
        final RenderSystem.AutoStorageIndexBuffer seq =
                RenderSystem.getSequentialBuffer(PrimitiveTopology.QUADS);
        for (final Prepared p : groups.get(groupIndex)) {
            final RegionDraw draw = p.draw();
            // A buffer can close between prepare and execute.
            if (draw.buffer().isClosed()) continue; // closed after prepare; skip
            // Sorted draws use their own INT index buffer, the rest the sequential quad buffer.
            final StagedVertexBuffer.ExecuteInfo info = new StagedVertexBuffer.ExecuteInfo(
                    draw.buffer(),
                    p.indexBuffer(),
                    p.indexBuffer() != null ? IndexType.INT : seq.type(),
                    0,
                    p.firstIndex(),
                    p.indexCount(),
                    PrimitiveTopology.QUADS
            );
            // A non-null OIT stage sends the draw through the order-independent transparency path.
            if (stage != null) {
                p.renderType().drawFromBufferOit(info, stage, renderPass);
            } else {
                p.renderType().drawFromBuffer(info, renderPass);
            }
        }
    }

    @Override
    public void finishExecute(final FeatureFrameContext context) {
        // The next frame's prepareGroup calls start again at group 0.
        groups.clear();
    }
}
