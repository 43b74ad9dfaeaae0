// Stand-in for Minecraft's LeashFeatureRenderer: draws leashes (plain, draws nothing).
package net.minecraft.client.renderer.feature;

import net.minecraft.client.renderer.feature.submit.SubmitNode;

public class LeashFeatureRenderer extends PlainFeatureRenderer<SubmitNode> {
    public static final FeatureRendererType<SubmitNode> TYPE = FeatureRendererType.create("leash");
}
