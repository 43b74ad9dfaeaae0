package dev.drarivan.cryolite.capture;

import com.mojang.renderpearl.api.vertex.VertexFormat;

import java.util.List;

import net.minecraft.client.renderer.rendertype.RenderType;

/**
 * Baked geometry for one object/entity: the vertex bytes its renderers emitted, split into
 * parts by (draw order, phase, render type). {@link #hash()} fingerprints the geometry.
 */
public record Captured(List<Captured.Part> parts, long hash, boolean animatedHint) {
    /** Vertices for one (order, phaseIndex, renderType) group, plus the layout to replay them. */
    public record Part(int order, int phaseIndex, RenderType renderType,
                       VertexFormat format, byte[] vertices, int vertexCount) {}
}
