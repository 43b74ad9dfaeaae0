package dev.drarivan.cryolite.render;

import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.vertex.VertexFormat;

import dev.drarivan.cryolite.core.FrozenEntry;
import dev.drarivan.cryolite.core.Region;

import net.minecraft.client.renderer.rendertype.RenderType;

import org.jspecify.annotations.Nullable;

/**
 * One drawable material of a region: a vertex buffer plus the render type to draw it with.
 */
public record RegionDraw(
        Region region,
        int order,
        /** Which render phase this draws in. */
        int phaseIndex,
        RenderType renderType,
        VertexFormat format,
        GpuBuffer buffer,
        int indexCount,
        /** The entries whose quads are in the buffer. */
        FrozenEntry[] owners,
        /** First quad of each owner. */
        int[] firstQuad,
        /** Quad count of each owner. */
        int[] quadCount,
        /** Centroids, 3 floats per quad, used for sorting by camera. Null when the draw is not
         * sorted. */
        float @Nullable [] centroids
) {

    /**
     * Sorting depends only on centroids being present. The renderer reads centroids whenever a
     * submit carries sorted ranges, so those ranges belong only on sorted draws. firstQuad and
     * quadCount run parallel to owners.
     */
    public boolean sorted() {
        return centroids != null;
    }
}
