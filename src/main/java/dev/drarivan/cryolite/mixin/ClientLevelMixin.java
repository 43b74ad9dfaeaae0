/*
 * Forwards client-level changes to Cryolite by injecting at the head of six ClientLevel methods,
 * so each notification happens before the vanilla body runs. Block updates and block-dirty calls
 * report the block position, and entity removal reports the id. Dirty sections report a range of
 * section coordinates, while single dirty sections go through their own hook.
 */
package dev.drarivan.cryolite.mixin;

import dev.drarivan.cryolite.core.Cryolite;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Zustandsänderungen in der Welt an Cryolite melden: geänderte Blöcke,
 * entfernte Entities, als dirty markierte Sektionen und geändertes Licht.
 */
@Mixin(ClientLevel.class)
public abstract class ClientLevelMixin {
    /**
     * Every call reports the position, whatever the states or flags, even when old and new state
     * are equal.
     */
    @Inject(method = "sendBlockUpdated", at = @At("HEAD"))
    private void cryolite$blockUpdated(final BlockPos pos, final BlockState oldState, final BlockState newState,
            final int flags, final CallbackInfo ci) {
        Cryolite.onBlockChanged(pos);
    }

    @Inject(method = "removeEntity", at = @At("HEAD"))
    private void cryolite$entityRemoved(final int id, final Entity.RemovalReason reason, final CallbackInfo ci) {
        Cryolite.onEntityRemoved(id);
    }

    @Inject(method = "setBlocksDirty", at = @At("HEAD"))
    private void cryolite$blocksDirty(final BlockPos pos, final BlockState oldState, final BlockState newState, final CallbackInfo ci) {
        Cryolite.onBlockChanged(pos);
    }

    /**
     * Widens one section to the 3×3×3 cube around it, e.g. section (4, 2, -1) reports (3, 1, -2)
     * to (5, 3, 0).
     */
    @Inject(method = "setSectionDirtyWithNeighbors", at = @At("HEAD"))
    private void cryolite$sectionDirty(final int x, final int y, final int z, final CallbackInfo ci) {
        Cryolite.onSectionsChanged(x - 1, y - 1, z - 1, x + 1, y + 1, z + 1);
    }

    @Inject(method = "setSectionRangeDirty", at = @At("HEAD"))
    private void cryolite$sectionRangeDirty(final int minX, final int minY, final int minZ,
            final int maxX, final int maxY, final int maxZ, final CallbackInfo ci) {
        // The range goes through unchanged, in the same min-then-max order as the neighbour case
        // above.
        Cryolite.onSectionsChanged(minX, minY, minZ, maxX, maxY, maxZ);
    }

    /**
     * The light update calls this once per section whose light changed.
     */
    @Inject(method = "setSectionDirty", at = @At("HEAD"))
    private void cryolite$lightChanged(final int x, final int y, final int z, final CallbackInfo ci) {
        // Reports exactly one section, unlike the two range hooks above.
        Cryolite.onSectionDirty(x, y, z);
    }
}
