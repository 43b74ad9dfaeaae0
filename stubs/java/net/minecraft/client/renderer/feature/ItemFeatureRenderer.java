// Stand-in for Minecraft's ItemFeatureRenderer: draws items (plain, draws nothing).
package net.minecraft.client.renderer.feature;

import net.minecraft.client.renderer.feature.submit.SubmitNode;

public class ItemFeatureRenderer extends PlainFeatureRenderer<SubmitNode> {
    public static final FeatureRendererType<SubmitNode> TYPE = FeatureRendererType.create("item");
}
