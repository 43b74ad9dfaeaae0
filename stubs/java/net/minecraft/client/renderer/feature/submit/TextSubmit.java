// Stand-in for Minecraft's text submit: a line of text (a name tag) at a pose.
package net.minecraft.client.renderer.feature.submit;

import net.minecraft.client.renderer.feature.FeatureRendererType;
import net.minecraft.client.renderer.feature.TextFeatureRenderer;
import org.joml.Matrix4f;

public record TextSubmit(Matrix4f pose, String text, int light) implements SubmitNode {

    @Override
    public FeatureRendererType<TextSubmit> featureType() {
        return TextFeatureRenderer.TYPE;
    }
}
