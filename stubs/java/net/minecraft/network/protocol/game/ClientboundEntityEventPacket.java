// Stand-in for Minecraft's ClientboundEntityEventPacket: an event byte for the entity with an id.
package net.minecraft.network.protocol.game;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

public class ClientboundEntityEventPacket {
    private final int entityId;
    private final byte eventId;

    public ClientboundEntityEventPacket(int entityId, byte eventId) {
        this.entityId = entityId;
        this.eventId = eventId;
    }

    /** The level's entity with the packet's id, or null when the level does not know it. */
    public @Nullable Entity getEntity(Level level) {
        return level instanceof ClientLevel clientLevel ? clientLevel.getEntity(entityId) : null;
    }
}
