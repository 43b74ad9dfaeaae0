// Stand-in for Minecraft's Level: game time, blocks, block entities and block light, stored per position.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

public class Level {
    private static final int MIN_Y = -64;
    private static final int HEIGHT = 384;

    private final Map<Long, BlockState> blocks = new HashMap<>();
    private final Map<Long, Integer> blockLight = new HashMap<>();
    protected final Map<Long, BlockEntity> blockEntities = new LinkedHashMap<>();
    private long gameTime;

    public long getGameTime() {
        return gameTime;
    }

    /** Advances the game time by one tick. */
    public void tick() {
        gameTime++;
    }

    public int getMinSectionY() {
        return MIN_Y >> 4;
    }

    public int getMaxSectionY() {
        return (MIN_Y + HEIGHT - 1) >> 4;
    }

    public boolean isOutsideBuildHeight(int y) {
        return y < MIN_Y || y >= MIN_Y + HEIGHT;
    }

    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos.asLong(), Blocks.AIR);
    }

    /**
     * Stores the state and drops a block entity the new block doesn't hold; a changed state marks the
     * blocks dirty. The update goes out through sendBlockUpdated.
     */
    public void setBlock(BlockPos pos, BlockState state) {
        BlockState old = getBlockState(pos);
        if (state == Blocks.AIR) {
            blocks.remove(pos.asLong());
        } else {
            blocks.put(pos.asLong(), state);
        }
        BlockEntity blockEntity = getBlockEntity(pos);
        if (blockEntity != null && blockEntity.getBlockState() != state) removeBlockEntity(pos);
        if (old != state) setBlocksDirty(pos, old, state);
        sendBlockUpdated(pos, old, state, 3);
    }

    /** Told about every block change; nothing listens here. */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    /** Told about every changed block state; nothing listens here. */
    public void setBlocksDirty(BlockPos pos, BlockState oldState, BlockState newState) {
    }

    public @Nullable BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos.asLong());
    }

    /** Puts the block entity at its position (a previous one there is removed) and sets its level. */
    public void setBlockEntity(BlockEntity blockEntity) {
        BlockEntity old = blockEntities.put(blockEntity.getBlockPos().asLong(), blockEntity);
        if (old != null && old != blockEntity) old.setRemoved();
        blockEntity.setLevel(this);
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity old = blockEntities.remove(pos.asLong());
        if (old != null) old.setRemoved();
    }

    public int getBlockLight(BlockPos pos) {
        return blockLight.getOrDefault(pos.asLong(), 0);
    }

    /** Values are clamped to 0..15. */
    public void setBlockLight(BlockPos pos, int light) {
        int value = Math.clamp(light, 0, 15);
        if (value == 0) {
            blockLight.remove(pos.asLong());
        } else {
            blockLight.put(pos.asLong(), value);
        }
    }

    public int getSkyLight(BlockPos pos) {
        return 15;
    }
}
