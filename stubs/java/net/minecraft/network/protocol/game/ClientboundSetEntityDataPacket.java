// Stand-in for Minecraft's ClientboundSetEntityDataPacket: the entity with this id got new synced data.
package net.minecraft.network.protocol.game;

public record ClientboundSetEntityDataPacket(int id) {
}
