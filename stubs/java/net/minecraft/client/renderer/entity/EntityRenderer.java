// Stand-in for Minecraft's entity renderer: extracts a state and submits a plain box from the
// entity's bounding box, position and rotation.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

public abstract class EntityRenderer<T extends Entity, S extends EntityRenderState> {
    protected final float shadowRadius;

    protected EntityRenderer(final float shadowRadius) {
        this.shadowRadius = shadowRadius;
    }

    public abstract S createRenderState();

    public S createRenderState(final T entity, final float partialTicks) {
        final S state = createRenderState();
        extractRenderState(entity, state, partialTicks);
        return state;
    }

    public void extractRenderState(final T entity, final S state, final float partialTicks) {
        state.entityType = entity.getType();
        state.x = entity.xOld + (entity.getX() - entity.xOld) * partialTicks;
        state.y = entity.yOld + (entity.getY() - entity.yOld) * partialTicks;
        state.z = entity.zOld + (entity.getZ() - entity.zOld) * partialTicks;
        state.yRot = entity.getYRot();
        state.boundingBoxWidth = entity.getBbWidth();
        state.boundingBoxHeight = entity.getBbHeight();
        state.isInvisible = entity.isInvisible();
        state.lightCoords = LightCoordsUtil.getLightCoords(entity.level(),
                BlockPos.containing(entity.getLightProbePosition(partialTicks)));
        state.distanceToCameraSq = Minecraft.getInstance().getEntityRenderDispatcher().distanceToSqr(entity);
        state.nameTag = entity.getCustomName() == null ? null : Component.literal(entity.getCustomName());
        state.displayFireAnimation = entity.isOnFire();
        state.glowing = entity.isCurrentlyGlowing();
    }

    /** One shadow patch under the entity, fading out over 16 blocks from the camera. */
    protected void extractShadow(final S state, final Minecraft minecraft, final Level level) {
        // Minecraft adds one shadow piece for each block surface under the shadow's area; this
        // stub adds at most a single piece, centred on the entity.
        state.shadowPieces.clear();
        state.shadowRadius = shadowRadius;
        final float strength = (float) (1.0 - state.distanceToCameraSq / 256.0);
        if (shadowRadius > 0 && strength > 0) {
            state.shadowPieces.add(new EntityRenderState.ShadowPiece(0, 0, 0, strength * 0.5f));
        }
    }

    protected AABB getBoundingBoxForCulling(final T entity, final float partialTicks) {
        return entity.getBoundingBox();
    }

    protected boolean affectedByCulling(final T entity) {
        return true;
    }

    public boolean shouldRender(final T entity, final Frustum frustum, final double camX, final double camY,
            final double camZ) {
        final double dx = entity.getX() - camX;
        final double dy = entity.getY() - camY;
        final double dz = entity.getZ() - camZ;
        if (!entity.shouldRenderAtSqrDistance(dx * dx + dy * dy + dz * dz)) return false;
        return !affectedByCulling(entity) || frustum.isVisible(getBoundingBoxForCulling(entity, 1.0f).inflate(0.5));
    }

    public Vec3 getRenderOffset(final S state) {
        return Vec3.ZERO;
    }

    /** The box, turned by the entity's yaw; invisible entities submit nothing. */
    public void submit(final S state, final PoseStack poseStack, final SubmitNodeCollector collector,
            final CameraRenderState camera) {
        // Minecraft's base entity renderer draws no body of its own and leaves that to subclasses;
        // this stub submits a solid box the size of the bounding box for any renderer that does
        // not override submit.
        if (state.isInvisible || state.entityType == null) return;
        final float half = state.boundingBoxWidth / 2;
        poseStack.pushPose();
        poseStack.mulPose(new Quaternionf().rotationY((float) Math.toRadians(-state.yRot)));
        collector.submitModelBox(poseStack, -half, 0, -half, half, state.boundingBoxHeight, half,
                RenderTypes.entitySolid(texture(state.entityType)), state.lightCoords, 0xFFFFFFFF);
        poseStack.popPose();
        if (state.nameTag != null) {
            poseStack.pushPose();
            poseStack.translate(0.0, state.boundingBoxHeight + 0.5, 0.0);
            collector.submitText(poseStack, state.nameTag.getString(), state.lightCoords, false);
            poseStack.popPose();
        }
    }

    protected static Identifier texture(final EntityType<?> type) {
        return Identifier.fromNamespaceAndPath("minecraft", "textures/entity/" + type.toShortString() + ".png");
    }
}
