// Stand-in for Minecraft's display entity renderer: block displays as a box, text displays as text.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.DisplayEntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.entity.Display;

public class DisplayRenderer extends EntityRenderer<Display, DisplayEntityRenderState> {
    public DisplayRenderer() {
        super(0.0f);
    }

    @Override
    public DisplayEntityRenderState createRenderState() {
        return new DisplayEntityRenderState();
    }

    @Override
    public void extractRenderState(final Display entity, final DisplayEntityRenderState state, final float partialTicks) {
        super.extractRenderState(entity, state, partialTicks);
        state.renderState = entity.renderState();
        state.subState = switch (entity) {
            case Display.BlockDisplay block -> block.blockRenderState();
            case Display.TextDisplay text -> text.textRenderState();
            case Display.ItemDisplay item -> item.itemRenderState();
            default -> null;
        };
    }

    /**
     * Ignores the display's transformation, and block and item displays become one unit box
     * textured by entity type, whereas Minecraft draws the transformed block model or item.
     */
    @Override
    public void submit(final DisplayEntityRenderState state, final PoseStack poseStack,
            final SubmitNodeCollector collector, final CameraRenderState camera) {
        if (state.subState instanceof Display.TextDisplay.TextRenderState text) {
            collector.submitText(poseStack, text.text(), state.lightCoords, false);
        } else if (state.entityType != null) {
            collector.submitModelBox(poseStack, 0, 0, 0, 1, 1, 1, RenderTypes.entitySolid(texture(state.entityType)),
                    state.lightCoords, 0xFFFFFFFF);
        }
    }
}
