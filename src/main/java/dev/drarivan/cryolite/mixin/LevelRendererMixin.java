/*
 * Hooks the entity extraction pass at two points. Each visibility test first goes to Cryolite,
 * which can either answer itself or defer to the original check. Once extraction ends, Cryolite
 * adds region markers to the level's entity render states.
 */
package dev.drarivan.cryolite.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import dev.drarivan.cryolite.core.Cryolite;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Im normalen Durchgang ({@code LevelRenderer.extractVisibleEntities}) entscheidet
 * Cryolite, wenn möglich, selbst über die Sichtbarkeit von Entities; am Ende werden
 * Region-Marker an die Render-Zustände angehängt.
 */
@Mixin(LevelRenderer.class)
public abstract class LevelRendererMixin {
    /**
     * Wraps every shouldRender call inside extractVisibleEntities, so Cryolite sees each tested
     * entity with the same frustum and camera position.
     */
    @WrapOperation(method = "extractVisibleEntities",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/client/renderer/entity/EntityRenderDispatcher;shouldRender(Lnet/minecraft/world/entity/Entity;Lnet/minecraft/client/renderer/culling/Frustum;DDDF)Z"))
    private boolean cryolite$shouldRender(final EntityRenderDispatcher dispatcher, final Entity entity, final Frustum frustum,
            final double camX, final double camY, final double camZ, final float partialTicks,
            final Operation<Boolean> original) {
        // Boxed on purpose: null means Cryolite has no verdict, and only then does the original
        // check run, with the partial tick that Cryolite is not given.
        final Boolean decided = Cryolite.fastShouldRender(entity, frustum, camX, camY, camZ);
        return decided != null ? decided
                : original.call(dispatcher, entity, frustum, camX, camY, camZ, partialTicks);
    }

    /**
     * Injected at TAIL, so the markers land after every state the loop has added to
     * output.entityRenderStates.
     */
    @Inject(method = "extractVisibleEntities", at = @At("TAIL"))
    private void cryolite$regionMarkers(final Camera camera, final Frustum frustum,
            final DeltaTracker deltaTracker,
            final LevelRenderState output, final CallbackInfo ci) {
        // Regions in sections still fading in get no marker; the fade time is in seconds.
        final long fadeMillis = (long) (Minecraft.getInstance().options.chunkSectionFadeInTime().get() * 1000.0);
        // The cast truncates: a fade time of 0.25 seconds passes 250 ms, and 0 passes 0.
        Cryolite.appendRegionMarkers(frustum, output.entityRenderStates, fadeMillis);
    }
}
