// Stand-in for Minecraft's FlameFeatureRenderer: draws the fire on burning entities (plain, draws nothing).
package net.minecraft.client.renderer.feature;

import net.minecraft.client.renderer.feature.submit.FlameSubmit;

public class FlameFeatureRenderer extends PlainFeatureRenderer<FlameSubmit> {
    public static final FeatureRendererType<FlameSubmit> TYPE = FeatureRendererType.create("flame");
}
