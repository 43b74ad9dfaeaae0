// Stand-in for Minecraft's model submit: a box in pose space drawn with one render type.
package net.minecraft.client.renderer.feature.submit;

import net.minecraft.client.renderer.feature.FeatureRendererType;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderType;
import org.joml.Matrix4f;
import org.joml.Vector3f;

public record ModelSubmit(Matrix4f pose, float minX, float minY, float minZ, float maxX, float maxY, float maxZ,
        RenderType renderType, int light, int color) implements TranslucentSubmit {

    @Override
    public FeatureRendererType<ModelSubmit> featureType() {
        return ModelFeatureRenderer.TYPE;
    }

    /** Squared distance of the transformed box centre to the origin (the camera). */
    @Override
    public float distanceToCameraSq() {
        Vector3f centre = new Vector3f((minX + maxX) * 0.5f, (minY + maxY) * 0.5f, (minZ + maxZ) * 0.5f);
        return pose.transformPosition(centre).lengthSquared();
    }
}
