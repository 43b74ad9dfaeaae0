// Stand-in for Minecraft's Leashable: something that may be held on a leash.
package net.minecraft.world.entity;

import org.jspecify.annotations.Nullable;

public interface Leashable {
    @Nullable Entity getLeashHolder();
}
