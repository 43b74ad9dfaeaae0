// Stand-in for Minecraft's ResourceManager: only handed on to the reload listeners.
package net.minecraft.server.packs.resources;

public class ResourceManager {
}
