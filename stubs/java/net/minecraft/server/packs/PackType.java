// Stand-in for Minecraft's PackType: whether a pack holds client resources or server data.
package net.minecraft.server.packs;

public enum PackType {
    CLIENT_RESOURCES
}
