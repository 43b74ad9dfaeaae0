// Stand-in for Minecraft's LevelChunk: only a parameter type of the debug screen entries.
package net.minecraft.world.level.chunk;

public class LevelChunk {
}
