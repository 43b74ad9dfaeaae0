// Stand-in for Minecraft's entity render dispatcher: picks each entity's renderer, extracts its
// state (with its shadow) and submits it at its place relative to the camera.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.phys.Vec3;

@SuppressWarnings({"unchecked", "rawtypes"})
public class EntityRenderDispatcher {
    private final Map<EntityType<?>, EntityRenderer<?, ?>> renderers = new HashMap<>();
    private final EntityRenderer<?, ?> fallback = new BoxEntityRenderer<>(0.5f);
    private Vec3 cameraPosition = Vec3.ZERO;
    /** The collector whose vanilla submits are counted as entities drawn live; others (captures) are not. */
    public SubmitNodeCollector countedCollector;
    public int liveSubmits;

    // Minecraft builds a renderer for every entity type from its registered providers when
    // resources reload; this stub maps only the types listed here, and getRenderer hands any other
    // type the one shared box fallback.
    public EntityRenderDispatcher() {
        renderers.put(EntityTypes.ARMOR_STAND, new BoxEntityRenderer<>(0.5f));
        renderers.put(EntityTypes.ZOMBIE, new BoxEntityRenderer<>(0.5f));
        renderers.put(EntityTypes.PLAYER, new BoxEntityRenderer<>(0.5f));
        renderers.put(EntityTypes.ITEM_FRAME, new BoxEntityRenderer<>(0.0f));
        renderers.put(EntityTypes.BLOCK_DISPLAY, new DisplayRenderer());
        renderers.put(EntityTypes.TEXT_DISPLAY, new DisplayRenderer());
        renderers.put(EntityTypes.ITEM_DISPLAY, new DisplayRenderer());
        renderers.put(EntityTypes.INTERACTION, new NoopRenderer<>());
        renderers.put(EntityTypes.MARKER, new NoopRenderer<>());
    }

    public void prepare(final Camera camera) {
        this.cameraPosition = camera.position();
    }

    public <T extends Entity> EntityRenderer<? super T, ?> getRenderer(final T entity) {
        return (EntityRenderer) renderers.getOrDefault(entity.getType(), fallback);
    }

    public EntityRenderer<?, ?> getRenderer(final EntityRenderState state) {
        return renderers.getOrDefault(state.entityType, fallback);
    }

    public double distanceToSqr(final Entity entity) {
        final double dx = entity.getX() - cameraPosition.x;
        final double dy = entity.getY() - cameraPosition.y;
        final double dz = entity.getZ() - cameraPosition.z;
        return dx * dx + dy * dy + dz * dz;
    }

    public boolean shouldRender(final Entity entity, final Frustum frustum, final double camX, final double camY,
            final double camZ, final float partialTicks) {
        return ((EntityRenderer) getRenderer(entity)).shouldRender(entity, frustum, camX, camY, camZ);
    }

    public EntityRenderState extractEntity(final Entity entity, final float partialTicks) {
        final EntityRenderer renderer = getRenderer(entity);
        final EntityRenderState state = renderer.createRenderState(entity, partialTicks);
        final Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.options.entityShadows().get()) renderer.extractShadow(state, minecraft, entity.level());
        return state;
    }

    public void submit(final EntityRenderState state, final CameraRenderState camera, final double x, final double y,
            final double z, final PoseStack poseStack, final SubmitNodeCollector collector) {
        final EntityRenderer renderer = getRenderer(state);
        final Vec3 offset = renderer.getRenderOffset(state);
        if (collector == countedCollector) liveSubmits++;
        poseStack.pushPose();
        poseStack.translate(x + offset.x, y + offset.y, z + offset.z);
        renderer.submit(state, poseStack, collector, camera);
        if (!state.shadowPieces.isEmpty()) collector.submitShadow(poseStack, state.shadowRadius, state.shadowPieces);
        if (state.displayFireAnimation) collector.submitFlame(poseStack);
        poseStack.popPose();
    }
}
