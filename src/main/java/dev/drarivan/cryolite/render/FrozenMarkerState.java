package dev.drarivan.cryolite.render;

import dev.drarivan.cryolite.core.FrozenEntry;

import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * A block-entity render state that marks a {@link FrozenEntry}.
 */
public final class FrozenMarkerState extends BlockEntityRenderState {

    public final FrozenEntry entry;

    /**
     * The entry never changes; refresh touches only the base fields.
     */
    public FrozenMarkerState(final FrozenEntry entry) {
        this.entry = entry;
    }

    /** Refreshes the base render fields from the live block entity. */
    public void refresh(final BlockEntity blockEntity) {
        // Copies the block entity's base fields into this state; the entry is left as is.
        BlockEntityRenderState.extractBase(blockEntity, this, null);
    }
}
