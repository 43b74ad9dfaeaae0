// Stand-in for Minecraft's chest, sign and skull renderers: a plain box inside the block (a
// translucent one for signs); a skull whose owner's skin has loaded uses the skin texture, and a
// block being mined gets a crumbling box.
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.SkullBlockEntity;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public class BoxBlockEntityRenderer implements BlockEntityRenderer<BlockEntity, BoxBlockEntityRenderer.State> {
    public static class State extends BlockEntityRenderState {
        public Identifier texture;
    }

    private final String name;
    private final float min;
    private final float max;
    private final float height;
    private final boolean translucent;

    public BoxBlockEntityRenderer(final String name, final float min, final float max, final float height,
            final boolean translucent) {
        this.name = name;
        this.min = min;
        this.max = max;
        this.height = height;
        this.translucent = translucent;
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(final BlockEntity blockEntity, final State state, final float partialTicks,
            final Vec3 cameraPos, final ModelFeatureRenderer.@Nullable CrumblingOverlay breakProgress) {
        BlockEntityRenderState.extractBase(blockEntity, state, breakProgress);
        String path = "textures/entity/" + name + ".png";
        if (blockEntity instanceof SkullBlockEntity skull && skull.getOwnerProfile() != null
                && Minecraft.getInstance().playerSkinRenderCache().lookup(skull.getOwnerProfile()).isDone()) {
            path = "skins/" + skull.getOwnerProfile().name().toLowerCase(java.util.Locale.ROOT);
        }
        state.texture = Identifier.fromNamespaceAndPath("minecraft", path);
    }

    /**
     * Ignores the block's facing and rotation and maps the whole texture onto the box, whereas
     * Minecraft's chest, sign and skull renderers draw oriented models.
     */
    @Override
    public void submit(final State state, final PoseStack poseStack, final SubmitNodeCollector collector,
            final CameraRenderState camera) {
        if (state.texture == null) return;
        collector.submitModelBox(poseStack, min, 0, min, max, height, max, translucent
                ? RenderTypes.entityTranslucent(state.texture) : RenderTypes.entitySolid(state.texture),
                state.lightCoords, 0xFFFFFFFF);
        if (state.breakProgress != null) {
            collector.submitModelBox(poseStack, 0, 0, 0, 1, 1, 1, RenderTypes.entityTranslucent(
                    Identifier.fromNamespaceAndPath("minecraft", "textures/block/destroy_stage_"
                            + state.breakProgress.progress() + ".png")), state.lightCoords, 0xFFFFFFFF);
        }
    }
}
