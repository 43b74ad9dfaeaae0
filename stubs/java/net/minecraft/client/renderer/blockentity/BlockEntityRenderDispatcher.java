// Stand-in for Minecraft's block entity render dispatcher: picks each block entity's renderer,
// extracts its state and submits it.
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

@SuppressWarnings({"unchecked", "rawtypes"})
public class BlockEntityRenderDispatcher {
    private final Map<BlockEntityType<?>, BlockEntityRenderer<?, ?>> renderers = new HashMap<>();
    private Vec3 cameraPos = Vec3.ZERO;
    /** The collector whose vanilla submits are counted as block entities drawn live; others (captures) are not. */
    public SubmitNodeCollector countedCollector;
    public int liveSubmits;

    // Only chests, signs and skulls get a renderer in this stub, so extraction returns null for
    // every other block entity type, whereas the game registers renderers for many more types.
    public BlockEntityRenderDispatcher() {
        renderers.put(BlockEntityType.CHEST, new BoxBlockEntityRenderer("chest", 1 / 16f, 15 / 16f, 14 / 16f, false));
        renderers.put(BlockEntityType.SIGN, new BoxBlockEntityRenderer("sign", 7 / 16f, 9 / 16f, 1f, true));
        renderers.put(BlockEntityType.SKULL, new BoxBlockEntityRenderer("skull", 4 / 16f, 12 / 16f, 8 / 16f, false));
    }

    public void prepare(final Vec3 cameraPos) {
        this.cameraPos = cameraPos;
    }

    public <E extends BlockEntity> @Nullable BlockEntityRenderer<E, ?> getRenderer(final E blockEntity) {
        return (BlockEntityRenderer) renderers.get(blockEntity.getType());
    }

    /** The per-block-entity extraction; null when it has no renderer or is out of its view distance. */
    public @Nullable BlockEntityRenderState tryExtractRenderState(final BlockEntity blockEntity, final float partialTicks,
            final ModelFeatureRenderer.@Nullable CrumblingOverlay breakProgress) {
        final BlockEntityRenderer renderer = getRenderer(blockEntity);
        if (renderer == null || !renderer.shouldRender(blockEntity, cameraPos)) return null;
        final BlockEntityRenderState state = renderer.createRenderState();
        renderer.extractRenderState(blockEntity, state, partialTicks, cameraPos, breakProgress);
        return state;
    }

    public void submit(final BlockEntityRenderState state, final PoseStack poseStack, final SubmitNodeCollector collector,
            final CameraRenderState camera) {
        final BlockEntityRenderer renderer = renderers.get(state.blockEntityType);
        if (renderer == null) return;
        if (collector == countedCollector) liveSubmits++;
        renderer.submit(state, poseStack, collector, camera);
    }
}
