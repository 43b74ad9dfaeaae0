// Stand-in for Minecraft's LightCoordsUtil: block and sky light packed into one int.
package net.minecraft.util;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public final class LightCoordsUtil {
    private LightCoordsUtil() {
    }

    public static int pack(int block, int sky) {
        return block << 4 | sky << 20;
    }

    public static int getLightCoords(Level level, BlockPos pos) {
        return pack(level.getBlockLight(pos), level.getSkyLight(pos));
    }
}
