// Stand-in for Minecraft's DebugScreenEntry: one entry of the F3 debug screen.
package net.minecraft.client.gui.components.debug;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;

import org.jspecify.annotations.Nullable;

public interface DebugScreenEntry {
    void display(DebugScreenDisplayer displayer, @Nullable Level level, @Nullable LevelChunk clientChunk,
            @Nullable LevelChunk serverChunk);

    boolean isAllowed(boolean reducedDebugInfo);
}
