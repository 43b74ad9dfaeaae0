// Stand-in for Minecraft's BlockModelFeatureRenderer: draws block models (plain, draws nothing).
package net.minecraft.client.renderer.feature;

import net.minecraft.client.renderer.feature.submit.SubmitNode;

public class BlockModelFeatureRenderer extends PlainFeatureRenderer<SubmitNode> {
    public static final FeatureRendererType<SubmitNode> TYPE = FeatureRendererType.create("block_model");
}
