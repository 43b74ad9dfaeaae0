/*
 * Notifies Cryolite after four ClientPacketListener handlers have processed a packet. Block entity
 * data is reported by position, the other three packets by entity id. The TAIL point is reached
 * only when a handler returns at its end, so Cryolite sees the state after the packet was applied.
 */
package dev.drarivan.cryolite.mixin;

import dev.drarivan.cryolite.core.Cryolite;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.network.protocol.game.ClientboundEntityEventPacket;
import net.minecraft.network.protocol.game.ClientboundHurtAnimationPacket;
import net.minecraft.network.protocol.game.ClientboundSetEntityDataPacket;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Zustandsänderungen aus Paketen (Block-Entity-Daten, Entity-Events,
 * Treffer-Animationen, Entity-Daten) nach der Verarbeitung an Cryolite melden.
 */
@Mixin(ClientPacketListener.class)
public abstract class ClientPacketListenerMixin {
    @Inject(method = "handleBlockEntityData", at = @At("TAIL"))
    private void cryolite$blockEntityData(final ClientboundBlockEntityDataPacket packet, final CallbackInfo ci) {
        // Only the position is passed on; the packet's data is not.
        Cryolite.onBlockEntityData(packet.getPos());
    }

    @Inject(method = "handleEntityEvent", at = @At("TAIL"))
    private void cryolite$entityEvent(final ClientboundEntityEventPacket packet, final CallbackInfo ci) {
        final ClientLevel level = Minecraft.getInstance().level;
        // With no level, or an id the level does not know, there is no entity and nothing is
        // reported.
        final Entity entity = level == null ? null : packet.getEntity(level);
        if (entity != null) {
            Cryolite.onEntityData(entity.getId());
        }
    }

    @Inject(method = "handleHurtAnimation", at = @At("TAIL"))
    private void cryolite$hurt(final ClientboundHurtAnimationPacket packet, final CallbackInfo ci) {
        // Hurt animation and entity data report the raw packet id without checking that the entity
        // exists.
        Cryolite.onEntityData(packet.id());
    }

    @Inject(method = "handleSetEntityData", at = @At("TAIL"))
    private void cryolite$entityData(final ClientboundSetEntityDataPacket packet, final CallbackInfo ci) {
        Cryolite.onEntityData(packet.id());
    }
}
