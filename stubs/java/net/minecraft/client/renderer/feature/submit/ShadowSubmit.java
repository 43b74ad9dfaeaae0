// Stand-in for Minecraft's shadow submit: an entity shadow with its radius and pieces.
package net.minecraft.client.renderer.feature.submit;

import java.util.List;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.feature.FeatureRendererType;
import net.minecraft.client.renderer.feature.ShadowFeatureRenderer;
import org.joml.Matrix4f;

public record ShadowSubmit(Matrix4f pose, float radius, List<EntityRenderState.ShadowPiece> pieces) implements SubmitNode {

    @Override
    public FeatureRendererType<ShadowSubmit> featureType() {
        return ShadowFeatureRenderer.TYPE;
    }
}
