// Stand-in for Minecraft's RenderType: a named vertex format + topology, telling whether its quads are sorted on upload.
package net.minecraft.client.renderer.rendertype;

import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;
import com.mojang.renderpearl.api.vertex.VertexFormat;

public class RenderType {
    private final String name;
    private final VertexFormat format;
    private final PrimitiveTopology topology;
    private final boolean sortOnUpload;

    public RenderType(String name, VertexFormat format, PrimitiveTopology topology, boolean sortOnUpload) {
        this.name = name;
        this.format = format;
        this.topology = topology;
        this.sortOnUpload = sortOnUpload;
    }

    public PrimitiveTopology primitiveTopology() {
        return topology;
    }

    public VertexFormat format() {
        return format;
    }

    public boolean sortOnUpload() {
        return sortOnUpload;
    }

    public PreparedRenderType prepare() {
        return new PreparedRenderType();
    }

    @Override
    public String toString() {
        return name;
    }
}
