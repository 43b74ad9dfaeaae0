// Stand-in for Minecraft's client connection: typed commands run through the client command
// dispatcher (its answer and errors go to the chat); a packet's subject is looked up in the level,
// a chunk or light packet marks its sections dirty and a hurt animation starts on the entity.
package net.minecraft.client.multiplayer;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.network.protocol.game.ClientboundEntityEventPacket;
import net.minecraft.network.protocol.game.ClientboundHurtAnimationPacket;
import net.minecraft.network.protocol.game.ClientboundLevelChunkWithLightPacket;
import net.minecraft.network.protocol.game.ClientboundLightUpdatePacket;
import net.minecraft.network.protocol.game.ClientboundSetEntityDataPacket;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public class ClientPacketListener {
    private final CommandDispatcher<CommandSourceStack> commands;

    public ClientPacketListener(final CommandDispatcher<CommandSourceStack> commands) {
        this.commands = commands;
    }

    /** A command typed without its slash. */
    public void sendCommand(final String command) {
        final Minecraft minecraft = Minecraft.getInstance();
        try {
            commands.execute(command, new CommandSourceStack(minecraft.gui.hud.getChat()::addMessage));
        } catch (CommandSyntaxException e) {
            minecraft.gui.hud.getChat().addMessage(Component.literal(e.getMessage()));
        }
    }

    public void handleBlockEntityData(final ClientboundBlockEntityDataPacket packet) {
        final ClientLevel level = Minecraft.getInstance().level;
        if (level == null || level.getBlockEntity(packet.getPos()) == null) return;
    }

    public void handleEntityEvent(final ClientboundEntityEventPacket packet) {
        final ClientLevel level = Minecraft.getInstance().level;
        if (level == null) return;
        packet.getEntity(level);
    }

    public void handleHurtAnimation(final ClientboundHurtAnimationPacket packet) {
        final ClientLevel level = Minecraft.getInstance().level;
        final Entity entity = level == null ? null : level.getEntity(packet.id());
        if (entity instanceof LivingEntity living) living.hurtTime = 10;
    }

    public void handleSetEntityData(final ClientboundSetEntityDataPacket packet) {
        final ClientLevel level = Minecraft.getInstance().level;
        if (level == null) return;
        level.getEntity(packet.id());
    }

    /** The chunk's sections and their neighbours need a new look. */
    public void handleLevelChunkWithLight(final ClientboundLevelChunkWithLightPacket packet) {
        final ClientLevel level = Minecraft.getInstance().level;
        if (level == null) return;
        level.setSectionRangeDirty(packet.x() - 1, level.getMinSectionY(), packet.z() - 1, packet.x() + 1,
                level.getMaxSectionY(), packet.z() + 1);
    }

    public void handleLightUpdatePacket(final ClientboundLightUpdatePacket packet) {
        final ClientLevel level = Minecraft.getInstance().level;
        if (level == null) return;
        level.setSectionDirtyWithNeighbors(packet.x(), packet.y(), packet.z());
    }
}
