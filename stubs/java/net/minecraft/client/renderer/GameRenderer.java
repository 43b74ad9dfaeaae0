// Stand-in for Minecraft's game renderer: one level frame is extraction (entities through the
// level renderer, block entities through the vanilla dispatcher or Sodium's renderer), submit into
// the submit storage, and the feature renderers drawing it in one render pass into the main target.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.MainTarget;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.renderpearl.api.commands.RenderPass;

import java.util.Optional;
import java.util.OptionalDouble;

import net.caffeinemc.mods.sodium.client.render.SodiumWorldRenderer;
import net.irisshaders.iris.Iris;
import net.irisshaders.iris.api.v0.IrisApi;
import net.irisshaders.iris.pipeline.IrisRenderingPipeline;
import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.feature.FeatureFrameContext;
import net.minecraft.client.renderer.feature.FeatureRendererMap;
import net.minecraft.client.renderer.oit.OitStage;
import net.minecraft.client.renderer.state.GameRenderState;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Draws only the entities and block entities of a level frame, whereas Minecraft's game renderer
 * also draws terrain, sky, weather, particles and the hand. Its renderLevel also calls Sodium and
 * Iris directly, which the game's own renderer never does.
 */
public class GameRenderer {
    private final Minecraft minecraft;
    private final RenderTarget mainRenderTarget;
    private final Camera mainCamera = new Camera();
    private final GameRenderState gameRenderState = new GameRenderState();
    private final LightTexture lightTexture = new LightTexture();
    /** Label prefix of the frame's own vertex buffers, which the vanilla path draws from. */
    public static final String STAGED_LABEL = "Frame staged";
    private final StagedVertexBuffer stagedVertexBuffer = new StagedVertexBuffer(() -> STAGED_LABEL, 1 << 16);
    private final SubmitNodeStorage levelStorage = new SubmitNodeStorage();
    private final SubmitNodeStorage shadowStorage = new SubmitNodeStorage();
    private final FeatureRendererMap featureRenderers;
    private final FeatureRenderDispatcher featureRenderDispatcher;
    /** What the last level frame extracted. */
    public LevelRenderState lastLevelState = new LevelRenderState();
    /** The OIT stage of the last level frame, null while improved transparency was off. */
    public @Nullable OitStage lastOitStage;

    public GameRenderer(final Minecraft minecraft, final int width, final int height, final FeatureRendererMap featureRenderers) {
        this.minecraft = minecraft;
        this.mainRenderTarget = new MainTarget(width, height);
        this.featureRenderers = featureRenderers;
        this.featureRenderDispatcher = new FeatureRenderDispatcher(featureRenderers);
        minecraft.getEntityRenderDispatcher().countedCollector = levelStorage;
        minecraft.getBlockEntityRenderDispatcher().countedCollector = levelStorage;
    }

    public RenderTarget mainRenderTarget() {
        return mainRenderTarget;
    }

    public Camera mainCamera() {
        return mainCamera;
    }

    public GameRenderState gameRenderState() {
        return gameRenderState;
    }

    public LightTexture lightmap() {
        return lightTexture;
    }

    public FeatureRendererMap featureRenderers() {
        return featureRenderers;
    }

    public boolean useImprovedTransparency() {
        return minecraft.options.improvedTransparency().get();
    }

    public void renderLevel(final DeltaTracker deltaTracker) {
        if (minecraft.level == null || minecraft.player == null) return;
        // Read from the field, so a target swapped in for this frame is the one drawn into.
        final RenderTarget target = this.mainRenderTarget;
        final float partialTicks = deltaTracker.getGameTimeDeltaPartialTick(false);
        mainCamera.setup(minecraft.player);
        minecraft.getEntityRenderDispatcher().prepare(mainCamera);
        minecraft.getBlockEntityRenderDispatcher().prepare(mainCamera.position());
        if (IrisApi.getInstance().isShaderPackInUse()) {
            final IrisRenderingPipeline pipeline = Iris.getPipelineManager().getPipelineNullable();
            if (pipeline != null) pipeline.shadowRenderer().renderShadows(this, mainCamera, deltaTracker);
        }
        final LevelRenderState state = new LevelRenderState();
        state.cameraRenderState.pos = mainCamera.position();
        final Frustum frustum = new Frustum(mainCamera, (float) target.width / target.height, 512f);
        minecraft.levelRenderer.extractVisibleEntities(mainCamera, frustum, deltaTracker, state);
        if (SodiumWorldRenderer.instance() != null) {
            SodiumWorldRenderer.instance().extractBlockEntities(mainCamera, partialTicks,
                    minecraft.levelRenderer.destroyProgress(), state);
        } else {
            minecraft.levelRenderer.extractVisibleBlockEntities(partialTicks, state);
        }
        lastLevelState = state;
        lastOitStage = submitAndDraw(state, levelStorage, "Level", target);
    }

    /** Submits every extracted state and draws the submits in one render pass named label; returns its OIT stage. */
    public @Nullable OitStage submitAndDraw(final LevelRenderState state, final SubmitNodeStorage storage, final String label,
            final RenderTarget target) {
        storage.setUseImprovedTransparency(useImprovedTransparency());
        final PoseStack poseStack = new PoseStack();
        final Vec3 cam = state.cameraRenderState.pos;
        for (final EntityRenderState entity : state.entityRenderStates) {
            minecraft.getEntityRenderDispatcher().submit(entity, state.cameraRenderState,
                    entity.x - cam.x, entity.y - cam.y, entity.z - cam.z, poseStack, storage);
        }
        for (final BlockEntityRenderState blockEntity : state.blockEntityRenderStates) {
            poseStack.pushPose();
            poseStack.translate(blockEntity.blockPos.getX() - cam.x, blockEntity.blockPos.getY() - cam.y,
                    blockEntity.blockPos.getZ() - cam.z);
            minecraft.getBlockEntityRenderDispatcher().submit(blockEntity, poseStack, storage, state.cameraRenderState);
            poseStack.popPose();
        }
        final FeatureFrameContext context = new FeatureFrameContext(gameRenderState.optionsRenderState, minecraft.font,
                minecraft.getModelManager().getBlockStateModelSet(), minecraft.getBlockColors(),
                minecraft.getTextureManager(), minecraft.getAtlasManager(), lightTexture, stagedVertexBuffer);
        try (RenderPass pass = RenderSystem.getDevice().createCommandEncoder().createRenderPass(() -> label,
                target.getColorTextureView(), Optional.of(0), null, OptionalDouble.of(1.0))) {
            return featureRenderDispatcher.renderAllFeatures(storage, context, pass);
        }
    }

    public SubmitNodeStorage shadowStorage() {
        return shadowStorage;
    }
}
