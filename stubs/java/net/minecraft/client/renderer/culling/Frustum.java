// Stand-in for Minecraft's view frustum: a JOML frustum test of boxes relative to the camera.
package net.minecraft.client.renderer.culling;

import net.minecraft.client.Camera;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.FrustumIntersection;
import org.joml.Matrix4f;
import org.joml.Vector3f;

public class Frustum {
    private final FrustumIntersection intersection;
    private final Vec3 camera;

    /** A view from the camera position through the given projection-view matrix. */
    public Frustum(final Matrix4f projectionView, final Vec3 camera) {
        this.intersection = new FrustumIntersection(projectionView);
        this.camera = camera;
    }

    /** A perspective view from the camera, with the given width-to-height ratio and far plane. */
    public Frustum(final Camera camera, final float aspect, final float far) {
        this(new Matrix4f().perspective((float) Math.toRadians(70.0), aspect, 0.05f, far)
                .lookAt(new Vector3f(), camera.forward(),
                        Math.abs(camera.forward().y) > 0.999f ? new Vector3f(0, 0, 1) : new Vector3f(0, 1, 0)),
                camera.position());
    }

    public boolean isVisible(final AABB box) {
        return intersection.testAab((float) (box.minX - camera.x), (float) (box.minY - camera.y),
                (float) (box.minZ - camera.z), (float) (box.maxX - camera.x), (float) (box.maxY - camera.y),
                (float) (box.maxZ - camera.z));
    }
}
