// Stand-in for Minecraft's extracted block entity state.
package net.minecraft.client.renderer.blockentity.state;

import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

import org.jspecify.annotations.Nullable;

public class BlockEntityRenderState {
    public BlockPos blockPos = new BlockPos(0, 0, 0);
    public @Nullable BlockEntityType<?> blockEntityType;
    public int lightCoords;
    public ModelFeatureRenderer.@Nullable CrumblingOverlay breakProgress;

    public static void extractBase(final BlockEntity blockEntity, final BlockEntityRenderState state,
            final ModelFeatureRenderer.@Nullable CrumblingOverlay breakProgress) {
        state.blockPos = blockEntity.getBlockPos();
        state.blockEntityType = blockEntity.getType();
        // With no level this stub gives light 0, unlike the game, which uses full brightness in
        // that case.
        state.lightCoords = blockEntity.getLevel() == null ? 0
                : LightCoordsUtil.getLightCoords(blockEntity.getLevel(), blockEntity.getBlockPos());
        state.breakProgress = breakProgress;
    }
}
