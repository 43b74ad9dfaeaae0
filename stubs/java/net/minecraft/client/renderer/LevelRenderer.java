// Stand-in for Minecraft's level renderer: extraction of the visible entities and block entities,
// block-breaking progress, and which sections are compiled (all of them, from the level's first
// tick) and faded in (by game time, 50 ms a tick).
package net.minecraft.client.renderer;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.entity.BlockEntity;

public class LevelRenderer {
    private final Minecraft minecraft;
    private final Long2ObjectMap<ModelFeatureRenderer.CrumblingOverlay> destroyProgress = new Long2ObjectOpenHashMap<>();

    public LevelRenderer(final Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /**
     * Progress is kept per block position here, one overlay per block, while the game also takes a
     * breaker id and tracks each breaker's progress separately.
     */
    public void destroyBlockProgress(final BlockPos pos, final int progress) {
        if (progress < 0 || progress > 9) destroyProgress.remove(pos.asLong());
        else destroyProgress.put(pos.asLong(), new ModelFeatureRenderer.CrumblingOverlay(progress));
    }

    public Long2ObjectMap<ModelFeatureRenderer.CrumblingOverlay> destroyProgress() {
        return destroyProgress;
    }

    public boolean isSectionCompiledAndVisible(final BlockPos pos, final long fadeMillis) {
        final ClientLevel level = minecraft.level;
        return level != null && !level.isOutsideBuildHeight(pos.getY()) && level.getGameTime() * 50 >= fadeMillis;
    }

    public void extractVisibleEntities(final Camera camera, final Frustum frustum, final DeltaTracker deltaTracker,
            final LevelRenderState output) {
        final ClientLevel level = minecraft.level;
        if (level == null) return;
        final EntityRenderDispatcher dispatcher = minecraft.getEntityRenderDispatcher();
        final float partialTicks = deltaTracker.getGameTimeDeltaPartialTick(false);
        final double camX = camera.position().x;
        final double camY = camera.position().y;
        final double camZ = camera.position().z;
        // Unlike the game, which skips the camera's entity only while the camera is not detached,
        // this loop skips the local player in every camera mode, third person included.
        for (final Entity entity : level.entitiesForRendering()) {
            // The camera's own entity is not drawn in first person.
            if (entity == minecraft.player) continue;
            if (!dispatcher.shouldRender(entity, frustum, camX, camY, camZ, partialTicks)) continue;
            output.entityRenderStates.add(dispatcher.extractEntity(entity, partialTicks));
        }
    }

    public void extractVisibleBlockEntities(final float partialTicks, final LevelRenderState output) {
        final ClientLevel level = minecraft.level;
        if (level == null) return;
        for (final BlockEntity blockEntity : level.blockEntities()) {
            final BlockEntityRenderState state = minecraft.getBlockEntityRenderDispatcher().tryExtractRenderState(
                    blockEntity, partialTicks, destroyProgress.get(blockEntity.getBlockPos().asLong()));
            if (state != null) output.blockEntityRenderStates.add(state);
        }
    }
}
