/*
 * Brackets renderLevel with a render-target swap. At the head, RenderScale.begin gets the current
 * target and may return a replacement. At return, RenderScale.end gets whatever target is current
 * and may return the one to put back.
 */
package dev.drarivan.cryolite.mixin;

import com.mojang.blaze3d.pipeline.RenderTarget;

import dev.drarivan.cryolite.scale.RenderScale;

import net.minecraft.client.renderer.GameRenderer;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Für die Dauer von {@code renderLevel} wird das mainRenderTarget gegen das von
 * RenderScale gelieferte Ziel getauscht und danach wieder zurückgetauscht.
 */
@Mixin(GameRenderer.class)
public abstract class GameRendererMixin {
    /**
     * Mutable removes final so the field can be assigned below.
     */
    @Shadow
    @Final
    @Mutable
    private RenderTarget mainRenderTarget;

    @Inject(method = "renderLevel", at = @At("HEAD"))
    private void cryolite$scaleBegin(final CallbackInfo ci) {
        final RenderTarget swapped = RenderScale.begin(this.mainRenderTarget);
        // A null result from begin or end leaves the current target in place.
        if (swapped != null) {
            this.mainRenderTarget = swapped;
        }
    }

    @Inject(method = "renderLevel", at = @At("RETURN"))
    private void cryolite$scaleEnd(final CallbackInfo ci) {
        final RenderTarget restored = RenderScale.end(this.mainRenderTarget);
        if (restored != null) {
            this.mainRenderTarget = restored;
        }
    }
}
