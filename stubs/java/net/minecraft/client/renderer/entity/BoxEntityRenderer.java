// Stand-in for Minecraft's per-type entity renderers: every entity is drawn as its box.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.world.entity.Entity;

public class BoxEntityRenderer<T extends Entity> extends EntityRenderer<T, EntityRenderState> {
    public BoxEntityRenderer(final float shadowRadius) {
        super(shadowRadius);
    }

    @Override
    public EntityRenderState createRenderState() {
        return new EntityRenderState();
    }
}
