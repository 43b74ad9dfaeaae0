// Stand-in for Minecraft's ResourceManagerReloadListener: called with the resource manager after each reload.
package net.minecraft.server.packs.resources;

@FunctionalInterface
public interface ResourceManagerReloadListener {
    void onResourceManagerReload(ResourceManager resourceManager);
}
