package dev.drarivan.cryolite.render;

import net.minecraft.client.renderer.feature.FeatureRendererType;
import net.minecraft.client.renderer.feature.submit.TranslucentSubmit;

import org.joml.Matrix4f;
import org.jspecify.annotations.Nullable;

/**
 * One submitted draw of a region's vertex buffer with its pose.
 */
public record FrozenSubmit(
        RegionDraw draw,
        Matrix4f pose,
        /** Where this submit's indices start in {@link #draw()}'s buffer. */
        int firstIndex,
        /** How many indices to draw. */
        int indexCount,
        /**
         * Non-null for a draw sorted by camera: {@code [firstQuad, quadCount, ...]} pairs whose
         * quads are ordered by their pose-transformed centroids.
         */
        int @Nullable [] sortedQuadRanges
) implements TranslucentSubmit {

    /**
     * Every FrozenSubmit reports this one shared type.
     */
    public static final FeatureRendererType<FrozenSubmit> TYPE = FeatureRendererType.create("Cryolite");

    /**
     * Squared distance from the camera to the point (8, 8, 8) transformed by the pose.
     */
    public float distanceToCameraSq() {
        // Row four (m30, m31, m32) is the translation and w is ignored, so this holds for an
        // affine pose. For example, identity with translation (0, 0, -16) maps to (8, 8, -8),
        // giving 192.
        final float x = pose.m00() * 8.0f + pose.m10() * 8.0f + pose.m20() * 8.0f + pose.m30();
        final float y = pose.m01() * 8.0f + pose.m11() * 8.0f + pose.m21() * 8.0f + pose.m31();
        final float z = pose.m02() * 8.0f + pose.m12() * 8.0f + pose.m22() * 8.0f + pose.m32();
        return x * x + y * y + z * z;
    }

    @Override
    public FeatureRendererType<FrozenSubmit> featureType() {
        return TYPE;
    }
}
