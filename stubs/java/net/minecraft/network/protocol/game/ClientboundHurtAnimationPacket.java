// Stand-in for Minecraft's ClientboundHurtAnimationPacket: the entity with this id was hurt from a direction.
package net.minecraft.network.protocol.game;

public record ClientboundHurtAnimationPacket(int id, float yaw) {
}
