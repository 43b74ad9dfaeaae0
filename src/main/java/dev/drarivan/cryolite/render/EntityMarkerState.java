package dev.drarivan.cryolite.render;

import dev.drarivan.cryolite.core.FrozenEntry;

import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.world.entity.Entity;

/**
 * An entity render state that marks a {@link FrozenEntry}.
 */
public final class EntityMarkerState extends EntityRenderState {

    public final FrozenEntry entry;

    /**
     * The entry is fixed at construction; refresh only rewrites the base render fields.
     */
    public EntityMarkerState(final FrozenEntry entry) {
        this.entry = entry;
    }

    /** Copies the entity's base render fields (type, position, bounding box, invisibility). */
    public void refresh(final Entity entity) {
        // Only these fields are copied; any other inherited field keeps whatever it last held.
        this.entityType = entity.getType();
        this.x = entity.getX();
        this.y = entity.getY();
        this.z = entity.getZ();
        this.boundingBoxWidth = entity.getBbWidth();
        this.boundingBoxHeight = entity.getBbHeight();
        this.isInvisible = entity.isInvisible();
    }
}
