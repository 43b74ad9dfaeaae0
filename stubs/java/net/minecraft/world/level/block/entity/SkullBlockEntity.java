// Stand-in for Minecraft's SkullBlockEntity: a block entity that may name a player profile for its skin.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.component.ResolvableProfile;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

public class SkullBlockEntity extends BlockEntity {
    private @Nullable ResolvableProfile ownerProfile;

    public SkullBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityType.SKULL, pos, state);
    }

    public @Nullable ResolvableProfile getOwnerProfile() {
        return ownerProfile;
    }

    public void setOwnerProfile(@Nullable ResolvableProfile ownerProfile) {
        this.ownerProfile = ownerProfile;
    }
}
