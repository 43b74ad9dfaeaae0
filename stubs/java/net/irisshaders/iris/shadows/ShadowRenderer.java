// Stand-in for Iris's shadow pass: entities around the player, seen from above through an
// orthographic frustum, extracted, submitted and drawn into a shadow map in a pass of its own.
package net.irisshaders.iris.shadows;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.renderpearl.api.GpuFormat;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.world.entity.Entity;

import org.joml.Matrix4f;

public class ShadowRenderer {
    private final RenderTarget shadowMap = new RenderTarget("Iris shadow map", 1024, 1024, GpuFormat.RGBA8_UNORM, GpuFormat.D32_FLOAT);

    public void renderShadows(final GameRenderer gameRenderer, final Camera playerCamera, final DeltaTracker deltaTracker) {
        // The view looks straight down with fixed bounds, unlike Iris, whose shadow view turns
        // with the sun or moon angle.
        final Frustum frustum = new Frustum(new Matrix4f().ortho(-96, 96, -96, 96, -256, 256)
                .lookAt(0, 0, 0, 0, -1, 0, 0, 0, 1), playerCamera.position());
        final LevelRenderState state = new LevelRenderState();
        state.cameraRenderState.pos = playerCamera.position();
        extractVisibleEntities(playerCamera, frustum, deltaTracker, state);
        gameRenderer.submitAndDraw(state, gameRenderer.shadowStorage(), "Iris shadow", shadowMap);
    }

    public void extractVisibleEntities(final Camera camera, final Frustum frustum, final DeltaTracker deltaTracker,
            final LevelRenderState output) {
        final Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null) return;
        final EntityRenderDispatcher dispatcher = minecraft.getEntityRenderDispatcher();
        final float partialTicks = deltaTracker.getGameTimeDeltaPartialTick(false);
        for (final Entity entity : minecraft.level.entitiesForRendering()) {
            if (entity == minecraft.player) continue;
            if (!dispatcher.shouldRender(entity, frustum, camera.position().x, camera.position().y,
                    camera.position().z, partialTicks)) continue;
            output.entityRenderStates.add(dispatcher.extractEntity(entity, partialTicks));
        }
    }
}
