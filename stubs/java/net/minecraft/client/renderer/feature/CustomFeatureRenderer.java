// Stand-in for Minecraft's CustomFeatureRenderer: draws custom geometry (plain, draws nothing).
package net.minecraft.client.renderer.feature;

import net.minecraft.client.renderer.feature.submit.SubmitNode;

public class CustomFeatureRenderer extends PlainFeatureRenderer<SubmitNode> {
    public static final FeatureRendererType<SubmitNode> TYPE = FeatureRendererType.create("custom");
}
