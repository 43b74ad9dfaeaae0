// Stand-in for Minecraft's chat: keeps the messages and hands each to a listener (the start prints them).
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.network.chat.Component;

public class ChatComponent {
    private final List<String> messages = new ArrayList<>();
    public Consumer<String> listener = text -> { };

    public void addMessage(final Component message) {
        messages.add(message.getString());
        listener.accept(message.getString());
    }

    public void clearMessages(final boolean clearSentHistory) {
        messages.clear();
    }

    public List<String> messages() {
        return messages;
    }
}
