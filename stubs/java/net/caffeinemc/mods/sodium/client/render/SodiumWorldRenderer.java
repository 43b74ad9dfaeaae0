// Stand-in for Sodium's world renderer: its own block entity extraction, section block entities
// first, then the globally rendered ones (none in this stand-in's levels).
package net.caffeinemc.mods.sodium.client.render;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.jspecify.annotations.Nullable;

public class SodiumWorldRenderer {
    private static @Nullable SodiumWorldRenderer instance;

    /**
     * Gives null while no renderer is active in this stub, unlike Sodium, whose instance() throws
     * when no renderer is attached and which offers instanceNullable() for the null case.
     */
    public static @Nullable SodiumWorldRenderer instance() {
        return instance;
    }

    public static void setActive(final boolean active) {
        instance = active ? new SodiumWorldRenderer() : null;
    }

    public void extractBlockEntities(final Camera camera, final float tickDelta, final Long2ObjectMap<?> progression,
            final LevelRenderState output) {
        final Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null) return;
        // Walks every block entity of the level, with no check against visible sections, unlike
        // Sodium, which takes them from the render sections it found visible.
        for (final BlockEntity blockEntity : minecraft.level.blockEntities()) {
            extractBlockEntity(blockEntity, tickDelta,
                    (ModelFeatureRenderer.CrumblingOverlay) progression.get(blockEntity.getBlockPos().asLong()), false, output);
        }
    }

    /** The per-block-entity step of the pass. */
    private void extractBlockEntity(final BlockEntity blockEntity, final float tickDelta,
            final ModelFeatureRenderer.@Nullable CrumblingOverlay breakProgress, final boolean isGloballyRendered,
            final LevelRenderState output) {
        final BlockEntityRenderState state = Minecraft.getInstance().getBlockEntityRenderDispatcher()
                .tryExtractRenderState(blockEntity, tickDelta, breakProgress);
        if (state != null) output.blockEntityRenderStates.add(state);
    }
}
