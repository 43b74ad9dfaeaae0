// Stand-in for Minecraft's block entity renderer.
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public interface BlockEntityRenderer<T extends BlockEntity, S extends BlockEntityRenderState> {
    S createRenderState();

    default void extractRenderState(final T blockEntity, final S state, final float partialTicks, final Vec3 cameraPos,
            final ModelFeatureRenderer.@Nullable CrumblingOverlay breakProgress) {
        BlockEntityRenderState.extractBase(blockEntity, state, breakProgress);
    }

    void submit(S state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera);

    default int getViewDistance() {
        return 64;
    }

    default boolean shouldRender(final T blockEntity, final Vec3 cameraPos) {
        final double dx = blockEntity.getBlockPos().getX() + 0.5 - cameraPos.x;
        final double dy = blockEntity.getBlockPos().getY() + 0.5 - cameraPos.y;
        final double dz = blockEntity.getBlockPos().getZ() + 0.5 - cameraPos.z;
        return dx * dx + dy * dy + dz * dz < (double) getViewDistance() * getViewDistance();
    }
}
