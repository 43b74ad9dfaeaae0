// Stand-in for Minecraft's ClientboundBlockEntityDataPacket: new data for the block entity at a position.
package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPos;

public class ClientboundBlockEntityDataPacket {
    private final BlockPos pos;

    public ClientboundBlockEntityDataPacket(BlockPos pos) {
        this.pos = pos.immutable();
    }

    public BlockPos getPos() {
        return pos;
    }
}
