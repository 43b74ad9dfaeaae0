// Stand-in for Minecraft's ShapeOutlineFeatureRenderer: draws shape outlines (plain, draws nothing).
package net.minecraft.client.renderer.feature;

import net.minecraft.client.renderer.feature.submit.SubmitNode;

public class ShapeOutlineFeatureRenderer extends PlainFeatureRenderer<SubmitNode> {
    public static final FeatureRendererType<SubmitNode> TYPE = FeatureRendererType.create("shape_outline");
}
