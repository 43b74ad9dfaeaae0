// Stand-in for Minecraft's CommandSourceStack: who runs a command; feedback goes to a consumer (the chat).
package net.minecraft.commands;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;

public class CommandSourceStack {
    private final Consumer<Component> feedback;

    public CommandSourceStack(Consumer<Component> feedback) {
        this.feedback = feedback;
    }

    public void sendSuccess(Supplier<Component> message, boolean tellAdmins) {
        feedback.accept(message.get());
    }
}
