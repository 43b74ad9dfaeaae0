// Stand-in for Minecraft's ItemFrame: an entity that may hold a map.
package net.minecraft.world.entity.decoration;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class ItemFrame extends Entity {
    private boolean framedMap;

    public ItemFrame(EntityType<?> type, Level level) {
        super(type, level);
    }

    public boolean hasFramedMap() {
        return framedMap;
    }

    public void setFramedMap(boolean framedMap) {
        this.framedMap = framedMap;
    }
}
