// Stand-in for Minecraft's Entity: position, rotation, last-tick values, flags and removal.
package net.minecraft.world.entity;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    /**
     * Nothing sets this here, so it stays 1.0; Minecraft has setViewScale.
     */
    private static double viewScale = 1.0;

    private final int id = NEXT_ID.getAndIncrement();
    private final EntityType<?> type;
    private final Level level;
    private double x;
    private double y;
    private double z;
    private float yRot;
    private float xRot;
    private @Nullable String customName;
    private boolean glowing;
    private boolean onFire;
    private boolean invisible;
    private @Nullable RemovalReason removalReason;

    public double xOld;
    public double yOld;
    public double zOld;
    public float yRotO;
    public float xRotO;
    public int tickCount;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public static double getViewScale() {
        return viewScale;
    }

    /** One game tick: the current position and rotation become the last-tick values. */
    public void tick() {
        xOld = x;
        yOld = y;
        zOld = z;
        yRotO = yRot;
        xRotO = xRot;
        tickCount++;
    }

    public int getId() {
        return id;
    }

    public EntityType<?> getType() {
        return type;
    }

    public Level level() {
        return level;
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    public float getBbWidth() {
        return type.width;
    }

    public float getBbHeight() {
        return type.height;
    }

    /** The type's box, centred on x/z, standing on y. */
    public AABB getBoundingBox() {
        double half = getBbWidth() / 2.0;
        return new AABB(x - half, y, z - half, x + half, y + getBbHeight(), z + half);
    }

    public BlockPos blockPosition() {
        return new BlockPos(Mth.floor(x), Mth.floor(y), Mth.floor(z));
    }

    /** A point near the eyes, between the last tick and now. */
    public Vec3 getLightProbePosition(float partialTicks) {
        double px = xOld + (x - xOld) * partialTicks;
        double py = yOld + (y - yOld) * partialTicks;
        double pz = zOld + (z - zOld) * partialTicks;
        return new Vec3(px, py + getBbHeight() * 0.85, pz);
    }

    /** Rendered while the squared distance is below (box size * 64 * view scale) squared; an empty box counts as 1. */
    public boolean shouldRenderAtSqrDistance(double distanceSq) {
        double size = getBoundingBox().getSize();
        // A zero size also counts as 1 here, while Minecraft replaces only NaN, so a zero-size box
        // there is never in range.
        if (Double.isNaN(size) || size == 0.0) size = 1.0;
        double limit = size * 64.0 * viewScale;
        return distanceSq < limit * limit;
    }

    public @Nullable String getCustomName() {
        return customName;
    }

    public void setCustomName(@Nullable String customName) {
        this.customName = customName;
    }

    public boolean isCurrentlyGlowing() {
        return glowing;
    }

    public void setGlowing(boolean glowing) {
        this.glowing = glowing;
    }

    public boolean isOnFire() {
        return onFire;
    }

    public void setOnFire(boolean onFire) {
        this.onFire = onFire;
    }

    /**
     * Nothing sets this here, so it is always false; Minecraft has setInvisible.
     */
    public boolean isInvisible() {
        return invisible;
    }

    /**
     * Always null here, and the passenger list is always empty, unlike Minecraft, where both
     * follow actual riding.
     */
    public @Nullable Entity getVehicle() {
        return null;
    }

    public List<Entity> getPassengers() {
        return List.of();
    }

    public void remove(RemovalReason reason) {
        if (removalReason == null) removalReason = reason;
    }

    public boolean isRemoved() {
        return removalReason != null;
    }

    public enum RemovalReason {
        DISCARDED
    }
}
