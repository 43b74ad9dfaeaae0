// Stand-in for Minecraft's camera: follows an entity's eye position and look.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public class Camera {
    private Vec3 position = Vec3.ZERO;
    private float yRot;
    private float xRot;

    public void setup(final Entity entity) {
        position = new Vec3(entity.getX(), entity.getY() + 1.62, entity.getZ());
        yRot = entity.getYRot();
        xRot = entity.getXRot();
    }

    public Vec3 position() {
        return position;
    }

    /** Unit look direction: yaw 0 looks along +Z, positive pitch looks down. */
    public Vector3f forward() {
        final double yaw = Math.toRadians(yRot);
        final double pitch = Math.toRadians(xRot);
        return new Vector3f((float) (-Math.sin(yaw) * Math.cos(pitch)), (float) -Math.sin(pitch),
                (float) (Math.cos(yaw) * Math.cos(pitch)));
    }
}
