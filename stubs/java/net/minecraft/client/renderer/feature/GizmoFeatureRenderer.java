// Stand-in for Minecraft's GizmoFeatureRenderer: draws debug gizmos (plain, draws nothing).
package net.minecraft.client.renderer.feature;

import net.minecraft.client.renderer.feature.submit.SubmitNode;

public class GizmoFeatureRenderer extends PlainFeatureRenderer<SubmitNode> {
    public static final FeatureRendererType<SubmitNode> TYPE = FeatureRendererType.create("gizmo");
}
