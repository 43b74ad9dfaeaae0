// Stand-in for Minecraft's ClientboundLevelChunkWithLightPacket: the data of the chunk at these chunk coordinates arrived.
package net.minecraft.network.protocol.game;

public record ClientboundLevelChunkWithLightPacket(int x, int z) {
}
