// Stand-in for Minecraft's chat: hands each message to a listener (the start prints them).
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.network.chat.Component;

public class ChatComponent {
    public Consumer<String> listener = text -> { };

    public void addMessage(final Component message) {
        listener.accept(message.getString());
    }

    public void clearMessages(final boolean clearSentHistory) {
    }
}
