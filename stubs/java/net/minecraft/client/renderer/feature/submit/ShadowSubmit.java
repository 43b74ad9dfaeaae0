// Stand-in for Minecraft's shadow submit: an entity shadow.
package net.minecraft.client.renderer.feature.submit;

import net.minecraft.client.renderer.feature.FeatureRendererType;
import net.minecraft.client.renderer.feature.ShadowFeatureRenderer;

public record ShadowSubmit() implements SubmitNode {

    @Override
    public FeatureRendererType<ShadowSubmit> featureType() {
        return ShadowFeatureRenderer.TYPE;
    }
}
