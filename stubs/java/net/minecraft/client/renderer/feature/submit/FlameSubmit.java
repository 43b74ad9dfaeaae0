// Stand-in for Minecraft's flame submit: the fire drawn on a burning entity.
package net.minecraft.client.renderer.feature.submit;

import net.minecraft.client.renderer.feature.FeatureRendererType;
import net.minecraft.client.renderer.feature.FlameFeatureRenderer;

public record FlameSubmit() implements SubmitNode {

    @Override
    public FeatureRendererType<FlameSubmit> featureType() {
        return FlameFeatureRenderer.TYPE;
    }
}
