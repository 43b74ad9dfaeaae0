/*
 * Lets Cryolite replace entity extraction and submission with its own marker states. At the head
 * of extractEntity, Cryolite may return a marker that becomes the result and skips vanilla
 * extraction; otherwise vanilla runs and the finished state is reported at return. In submit,
 * Cryolite draws a marker through a matrix at the entity's camera-relative position, its shadow is
 * queued through the normal collector, and vanilla submission is cancelled. Any other state is
 * reported and then submitted normally.
 */
package dev.drarivan.cryolite.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.drarivan.cryolite.core.Cryolite;
import dev.drarivan.cryolite.render.EntityMarkerState;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Zwei Eingriffe am Rendering von Entities. {@code extractEntity}: liefert
 * Cryolite einen Marker, ersetzt er den normalen Extract; sonst wird der fertige
 * Zustand gemeldet. {@code submit}: Marker gehen samt Schatten an Cryolite statt
 * an den normalen Pfad, andere Zustände werden nur gemeldet.
 */
@Mixin(value = EntityRenderDispatcher.class, priority = 1)
public abstract class EntityRenderDispatcherMixin {
    /**
     * The dispatcher's own renderer lookup, used to give Cryolite the renderer for the entity.
     */
    @Shadow
    public abstract <T extends Entity> EntityRenderer<? super T, ?> getRenderer(T entity);

    @Inject(method = "extractEntity", at = @At("HEAD"), cancellable = true)
    private void cryolite$extract(final Entity entity, final float partialTicks,
            final CallbackInfoReturnable<EntityRenderState> cir) {
        final EntityRenderState marker = Cryolite.onExtractEntity(entity, this.getRenderer(entity), partialTicks);
        // Setting a return value cancels the method at its head, so neither vanilla extraction nor
        // the return hook below runs for this entity.
        if (marker != null) {
            cir.setReturnValue(marker);
        }
    }

    @Inject(method = "extractEntity", at = @At("RETURN"))
    private void cryolite$extracted(final Entity entity, final float partialTicks,
            final CallbackInfoReturnable<EntityRenderState> cir) {
        // Keeps marker states from being reported as ordinary extracted states.
        if (!(cir.getReturnValue() instanceof EntityMarkerState)) {
            Cryolite.onEntityExtracted(entity, cir.getReturnValue());
        }
    }

    @Inject(method = "submit", at = @At("HEAD"), cancellable = true)
    private void cryolite$submit(final EntityRenderState state, final CameraRenderState camera,
            final double x, final double y, final double z, final PoseStack poseStack,
            final SubmitNodeCollector collector, final CallbackInfo ci) {
        if (state instanceof EntityMarkerState marker) {
            // Copies the current pose so the pose stack is left untouched, then translates by the
            // camera-relative position.
            final Matrix4f at = new Matrix4f(poseStack.last().pose()).translate((float) x, (float) y, (float) z);
            Cryolite.onSubmitMarker(marker.entry, collector, camera, at, marker.x, marker.y, marker.z);
            // Schatten des Markers über den normalen Collector-Pfad zeichnen
            if (!marker.shadowPieces.isEmpty()) {
                // The shadow adds the entry's render offset to the position, while the marker
                // matrix above does not include it.
                final Vec3 offset = marker.entry.renderOffset;
                // Push and pop keep the shadow translation out of later submits.
                poseStack.pushPose();
                poseStack.translate(x + offset.x, y + offset.y, z + offset.z);
                collector.submitShadow(poseStack, marker.shadowRadius, marker.shadowPieces);
                poseStack.popPose();
            }
            // Cancelling keeps the marker out of vanilla submit.
            ci.cancel();
        } else {
            // Not cancelled, so vanilla submission follows this notification.
            Cryolite.onSubmitEntity(state, camera);
        }
    }
}
