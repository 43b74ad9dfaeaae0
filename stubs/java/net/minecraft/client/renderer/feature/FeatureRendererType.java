// Stand-in for Minecraft's FeatureRendererType: a named identity key for one kind of feature renderer.
package net.minecraft.client.renderer.feature;

import net.minecraft.client.renderer.feature.submit.SubmitNode;

public final class FeatureRendererType<S extends SubmitNode> {
    private FeatureRendererType() {
    }

    public static <S extends SubmitNode> FeatureRendererType<S> create(String name) {
        return new FeatureRendererType<>();
    }
}
