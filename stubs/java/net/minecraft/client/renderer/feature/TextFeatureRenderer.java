// Stand-in for Minecraft's TextFeatureRenderer: draws text such as name tags (plain, draws nothing).
package net.minecraft.client.renderer.feature;

import net.minecraft.client.renderer.feature.submit.TextSubmit;

public class TextFeatureRenderer extends PlainFeatureRenderer<TextSubmit> {
    public static final FeatureRendererType<TextSubmit> TYPE = FeatureRendererType.create("text");
}
