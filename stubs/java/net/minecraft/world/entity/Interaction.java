// Stand-in for Minecraft's Interaction entity: an invisible hit box.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class Interaction extends Entity {
    public Interaction(EntityType<?> type, Level level) {
        super(type, level);
    }
}
