// Stand-in for Minecraft's text submit: a line of text (a name tag).
package net.minecraft.client.renderer.feature.submit;

import net.minecraft.client.renderer.feature.FeatureRendererType;
import net.minecraft.client.renderer.feature.TextFeatureRenderer;

public record TextSubmit() implements SubmitNode {

    @Override
    public FeatureRendererType<TextSubmit> featureType() {
        return TextFeatureRenderer.TYPE;
    }
}
