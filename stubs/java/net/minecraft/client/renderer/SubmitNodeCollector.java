// Stand-in for Minecraft's SubmitNodeCollector: the collector renderers submit into, with per-order views and shadows.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.List;
import net.minecraft.client.renderer.entity.state.EntityRenderState;

public interface SubmitNodeCollector extends OrderedSubmitNodeCollector {
    OrderedSubmitNodeCollector order(int order);

    void submitShadow(PoseStack pose, float radius, List<EntityRenderState.ShadowPiece> pieces);
}
