// Stand-in for Minecraft's renderer of entities that draw nothing (interaction, marker).
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.entity.Entity;

public class NoopRenderer<T extends Entity> extends BoxEntityRenderer<T> {
    public NoopRenderer() {
        super(0.0f);
    }

    @Override
    public void submit(final EntityRenderState state, final PoseStack poseStack, final SubmitNodeCollector collector,
            final CameraRenderState camera) {
    }
}
