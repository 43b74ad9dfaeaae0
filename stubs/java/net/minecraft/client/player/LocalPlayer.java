// Stand-in for Minecraft's client player: its connection and system messages into the chat.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.player.Player;

/**
 * Built from only a level and a connection, whereas Minecraft's constructor also takes the client,
 * stats and recipe book.
 */
public class LocalPlayer extends Player {
    public final ClientPacketListener connection;

    public LocalPlayer(final ClientLevel level, final ClientPacketListener connection) {
        super(EntityTypes.PLAYER, level);
        this.connection = connection;
    }

    public void sendSystemMessage(final Component message) {
        Minecraft.getInstance().gui.hud.getChat().addMessage(message);
    }
}
