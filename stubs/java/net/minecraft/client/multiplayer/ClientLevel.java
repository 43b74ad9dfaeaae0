// Stand-in for Minecraft's ClientLevel: the client's level with its entities by id, ticking, and the dirty callbacks (no-ops here).
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * Keeps entities in an insertion-ordered map by id, and the block-update and section-dirty methods
 * have empty bodies, whereas Minecraft's ClientLevel passes those calls on to its level renderer
 * so that changed sections get rebuilt.
 */
public class ClientLevel extends Level {
    private final Map<Integer, Entity> entities = new LinkedHashMap<>();

    public void addEntity(Entity entity) {
        entities.put(entity.getId(), entity);
    }

    public @Nullable Entity getEntity(int id) {
        return entities.get(id);
    }

    public Iterable<Entity> entitiesForRendering() {
        return Collections.unmodifiableCollection(entities.values());
    }

    public Collection<BlockEntity> blockEntities() {
        return Collections.unmodifiableCollection(blockEntities.values());
    }

    /** Advances the game time and ticks every entity. */
    @Override
    public void tick() {
        super.tick();
        for (Entity entity : new ArrayList<>(entities.values())) {
            entity.tick();
        }
    }

    @Override
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    public void removeEntity(int id, Entity.RemovalReason reason) {
        Entity entity = entities.remove(id);
        if (entity != null) entity.remove(reason);
    }

    @Override
    public void setBlocksDirty(BlockPos pos, BlockState oldState, BlockState newState) {
    }

    public void setSectionDirtyWithNeighbors(int sectionX, int sectionY, int sectionZ) {
    }

    public void setSectionRangeDirty(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
    }

    public void setSectionDirty(int sectionX, int sectionY, int sectionZ) {
    }

    /** A light change marks the section holding that position dirty, as the client's light update does. */
    @Override
    public void setBlockLight(BlockPos pos, int light) {
        int old = getBlockLight(pos);
        super.setBlockLight(pos, light);
        if (getBlockLight(pos) != old) {
            setSectionDirty(SectionPos.blockToSectionCoord(pos.getX()), SectionPos.blockToSectionCoord(pos.getY()),
                SectionPos.blockToSectionCoord(pos.getZ()));
        }
    }
}
