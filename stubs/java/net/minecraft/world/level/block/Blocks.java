// Stand-in for Minecraft's Blocks: the few block states the stand-in world uses.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;

public final class Blocks {
    public static final BlockState AIR = new BlockState("air", false);
    public static final BlockState STONE = new BlockState("stone", true);
    public static final BlockState CHEST = new BlockState("chest", false);
    public static final BlockState OAK_SIGN = new BlockState("oak_sign", false);
    public static final BlockState SKELETON_SKULL = new BlockState("skeleton_skull", false);

    private Blocks() {
    }
}
