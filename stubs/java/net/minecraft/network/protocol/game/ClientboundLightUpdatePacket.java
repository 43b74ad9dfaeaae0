// Stand-in for Minecraft's ClientboundLightUpdatePacket: new light for the section at these section coordinates.
package net.minecraft.network.protocol.game;

public record ClientboundLightUpdatePacket(int x, int y, int z) {
}
