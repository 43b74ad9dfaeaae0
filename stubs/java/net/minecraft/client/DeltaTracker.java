// Stand-in for Minecraft's frame timing: one tick per frame, so the partial tick is always 1.
package net.minecraft.client;

public class DeltaTracker {
    public float getGameTimeDeltaPartialTick(final boolean runsNormally) {
        return 1.0f;
    }
}
