package dev.drarivan.cryolite.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.drarivan.cryolite.core.Cryolite;
import dev.drarivan.cryolite.render.FrozenMarkerState;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Zwei Eingriffe am Rendering von Block-Entities. {@code tryExtractRenderState}: liefert
 * Cryolite einen Marker, ersetzt er den normalen Extract. {@code submit}: Marker gehen an
 * Cryolite statt an den normalen Pfad, andere Zustände werden nur gemeldet.
 */
@Mixin(BlockEntityRenderDispatcher.class)
public abstract class BlockEntityRenderDispatcherMixin {
    @Shadow
    private Vec3 cameraPos;

    @Shadow
    public abstract <E extends BlockEntity> @Nullable BlockEntityRenderer<E, ?> getRenderer(E blockEntity);

    @Inject(method = "tryExtractRenderState", at = @At("HEAD"), cancellable = true)
    private void cryolite$extract(final BlockEntity blockEntity, final float partialTicks,
            final ModelFeatureRenderer.@Nullable CrumblingOverlay breakProgress,
            final CallbackInfoReturnable<BlockEntityRenderState> cir) {
        final BlockEntityRenderer<BlockEntity, ?> renderer = this.getRenderer(blockEntity);
        // Without a renderer there is nothing to capture; the vanilla path handles it.
        if (renderer == null) {
            return;
        }
        // A non-null marker cancels the rest of the extraction and becomes its result. null
        // leaves vanilla extraction untouched.
        final BlockEntityRenderState marker = Cryolite.onExtractBlockEntity(blockEntity, renderer, partialTicks,
                breakProgress, this.cameraPos);
        if (marker != null) {
            cir.setReturnValue(marker);
        }
    }

    @Inject(method = "submit", at = @At("HEAD"), cancellable = true)
    private void cryolite$submit(final BlockEntityRenderState state, final PoseStack poseStack,
            final SubmitNodeCollector collector, final CameraRenderState camera, final CallbackInfo ci) {
        if (state instanceof FrozenMarkerState marker) {
            // The pose stack is already translated to the block; it is copied so Cryolite's
            // translation does not change it.
            Cryolite.onSubmitMarker(marker.entry, collector, camera, new Matrix4f(poseStack.last().pose()),
                    marker.blockPos.getX(), marker.blockPos.getY(), marker.blockPos.getZ());
            // Markers skip the vanilla submit entirely, since drawing them was handled above.
            ci.cancel();
        } else {
            Cryolite.onSubmitBlockEntity(state, camera);
        }
    }
}
