// Stand-in for Minecraft's SubmitNode: one thing submitted for drawing, tagged with the feature renderer that draws it.
package net.minecraft.client.renderer.feature.submit;

import net.minecraft.client.renderer.feature.FeatureRendererType;

public interface SubmitNode {
    FeatureRendererType<? extends SubmitNode> featureType();
}
