package dev.drarivan.cryolite.mixin;

import dev.drarivan.cryolite.core.Cryolite;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.jspecify.annotations.Nullable;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Brackets Sodium's {@code extractBlockEntities} with the block-entity pass hooks.
 *
 * <p>{@code require = 0}: if the method isn't found, the injection is skipped instead of failing
 * the load.</p>
 */
@Pseudo
@Mixin(targets = "net.caffeinemc.mods.sodium.client.render.SodiumWorldRenderer", remap = false)
public abstract class SodiumWorldRendererMixin {

    /**
     * Runs before Sodium fills output, so the pass is opened before any block-entity render state
     * is added.
     */
    @Inject(
            method = "extractBlockEntities",
            at = @At("HEAD"),
            require = 0
    )
    private void cryolite$begin(
            Camera camera, float tickDelta, Long2ObjectMap<?> progression,
            LevelRenderState output, CallbackInfo ci
    ) {
        Cryolite.beginBlockEntityPass(output);
    }

    /**
     * TAIL hooks only the final return of the target; an early return there skips this, leaving
     * the pass begun but never ended.
     */
    @Inject(
            method = "extractBlockEntities",
            at = @At("TAIL"),
            require = 0
    )
    private void cryolite$end(
            Camera camera, float tickDelta, Long2ObjectMap<?> progression,
            LevelRenderState output, CallbackInfo ci
    ) {
        // The list is read here, after Sodium has finished adding to it.
        Cryolite.endBlockEntityPass(output, output.blockEntityRenderStates);
    }

    /**
     * The per-block-entity step: a block entity that Cryolite answers for is not extracted; its
     * region's marker is appended at the end of the pass instead.
     */
    @Inject(
            method = "extractBlockEntity",
            at = @At("HEAD"),
            cancellable = true,
            require = 0
    )
    private void cryolite$skipFrozen(
            BlockEntity blockEntity, float tickDelta, ModelFeatureRenderer.@Nullable CrumblingOverlay breakProgress,
            boolean isGloballyRendered, LevelRenderState output, CallbackInfo ci
    ) {
        if (Cryolite.fastBlockEntity(blockEntity, breakProgress, isGloballyRendered)) {
            ci.cancel();
        }
    }
}
