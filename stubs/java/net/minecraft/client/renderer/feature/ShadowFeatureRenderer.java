// Stand-in for Minecraft's ShadowFeatureRenderer: draws entity shadows (plain, draws nothing).
package net.minecraft.client.renderer.feature;

import net.minecraft.client.renderer.feature.submit.ShadowSubmit;

public class ShadowFeatureRenderer extends PlainFeatureRenderer<ShadowSubmit> {
    public static final FeatureRendererType<ShadowSubmit> TYPE = FeatureRendererType.create("shadow");
}
