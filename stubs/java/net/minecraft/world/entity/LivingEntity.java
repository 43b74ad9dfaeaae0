// Stand-in for Minecraft's LivingEntity: head and body rotation and the hurt/death timers.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class LivingEntity extends Entity {
    public float yHeadRot;
    public float yHeadRotO;
    public float yBodyRot;
    public float yBodyRotO;
    public int hurtTime;
    public int deathTime;

    public LivingEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    @Override
    public void tick() {
        super.tick();
        yHeadRotO = yHeadRot;
        yBodyRotO = yBodyRot;
        if (hurtTime > 0) hurtTime--;
        // Counts down here; Minecraft counts deathTime up while the entity is dying.
        if (deathTime > 0) deathTime--;
    }
}
