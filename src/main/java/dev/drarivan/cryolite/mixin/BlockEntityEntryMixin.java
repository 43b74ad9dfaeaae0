/*
 * Adds a nullable FrozenEntry slot to every BlockEntity, reachable by casting the block entity to
 * EntryHolder.
 */
package dev.drarivan.cryolite.mixin;

import dev.drarivan.cryolite.core.EntryHolder;
import dev.drarivan.cryolite.core.FrozenEntry;

import net.minecraft.world.level.block.entity.BlockEntity;

import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

/** Träger des Eintrags für Block-Entities. */
@Mixin(BlockEntity.class)
public abstract class BlockEntityEntryMixin implements EntryHolder {
    /**
     * Starts null; within this class only cryolite$setEntry writes it.
     */
    @Unique
    private @Nullable FrozenEntry cryolite$entry;

    @Override
    public @Nullable FrozenEntry cryolite$entry() {
        return this.cryolite$entry;
    }

    @Override
    public void cryolite$setEntry(@Nullable FrozenEntry entry) {
        this.cryolite$entry = entry;
    }
}
