// Stand-in for Minecraft's texture atlas manager: only handed on to feature renderers.
package net.minecraft.client.resources.model;

public class AtlasManager {
}
