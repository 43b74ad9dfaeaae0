package dev.drarivan.cryolite.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.drarivan.cryolite.capture.CaptureEngine;

import net.minecraft.client.renderer.StagedVertexBuffer;
import net.minecraft.client.renderer.feature.RenderTypeFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Während einer Aufnahme schreiben die eigenen Renderer der Aufnahme nicht in den
 * Zwischenpuffer, sondern in Cryolites Builder für den jeweiligen RenderType.
 */
@Mixin(RenderTypeFeatureRenderer.class)
public abstract class RenderTypeFeatureRendererMixin {
    @WrapOperation(method = "prepareGroup", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/renderer/StagedVertexBuffer;getBuffer(Lnet/minecraft/client/renderer/rendertype/RenderType;)Lcom/mojang/blaze3d/vertex/VertexConsumer;"))
    private VertexConsumer cryolite$captureBuffer(final StagedVertexBuffer buffer, final RenderType renderType,
            final Operation<VertexConsumer> original) {
        // Only the capture's own renderers are redirected; the frame's renderers keep their buffer.
        return CaptureEngine.isCapturing(this) ? CaptureEngine.builder(renderType) : original.call(buffer, renderType);
    }
}
