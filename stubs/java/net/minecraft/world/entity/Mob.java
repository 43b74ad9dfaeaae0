// Stand-in for Minecraft's Mob: a living entity with a no-AI flag that can be leashed.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

public class Mob extends LivingEntity implements Leashable {
    private boolean noAi;
    private @Nullable Entity leashHolder;

    public Mob(EntityType<?> type, Level level) {
        super(type, level);
    }

    public boolean isNoAi() {
        return noAi;
    }

    public void setNoAi(boolean noAi) {
        this.noAi = noAi;
    }

    @Override
    public @Nullable Entity getLeashHolder() {
        return leashHolder;
    }
}
