// Stand-in for Minecraft's RenderTypes: the render types the stand-in renderers use, one instance per argument.
package net.minecraft.client.renderer.rendertype;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.resources.Identifier;

public final class RenderTypes {
    private static final Map<Identifier, RenderType> ENTITY_SOLID = new ConcurrentHashMap<>();
    private static final Map<Identifier, RenderType> ENTITY_TRANSLUCENT = new ConcurrentHashMap<>();
    private static final RenderType LINES = new RenderType("lines", DefaultVertexFormat.POSITION_COLOR,
            PrimitiveTopology.LINES, false);

    private RenderTypes() {
    }

    public static RenderType entitySolid(Identifier texture) {
        return ENTITY_SOLID.computeIfAbsent(texture, t -> new RenderType("entity_solid:" + t,
                DefaultVertexFormat.NEW_ENTITY, PrimitiveTopology.QUADS, false));
    }

    public static RenderType entityTranslucent(Identifier texture) {
        return ENTITY_TRANSLUCENT.computeIfAbsent(texture, t -> new RenderType("entity_translucent:" + t,
                DefaultVertexFormat.NEW_ENTITY, PrimitiveTopology.QUADS, true));
    }

    public static RenderType lines() {
        return LINES;
    }
}
