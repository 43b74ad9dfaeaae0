// Stand-in for Minecraft's section extraction: "all changed" only records a rebuild request.
package net.minecraft.client.renderer;

public class LevelExtractor {
    public int rebuildRequests;

    public void allChanged() {
        rebuildRequests++;
    }
}
