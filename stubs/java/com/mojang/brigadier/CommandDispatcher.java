// Stand-in for brigadier's CommandDispatcher: the command tree; parses typed input against it and runs the command.
package com.mojang.brigadier;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null) {
        @Override
        public boolean parse(StringReader reader, Map<String, Object> arguments) {
            return false;
        }

        @Override
        public String usageText() {
            return "";
        }
    };

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        // A second command with the same first word replaces the earlier node and all its
        // subcommands in this stub, whereas brigadier merges the new node's command and children
        // into the existing one.
        return (LiteralCommandNode<S>) root.addChild(command.build());
    }

    /**
     * Walks the tree word by word (words are separated by one space; a trailing space is ignored)
     * and runs the command of the node the input ends on.
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> arguments = new LinkedHashMap<>();
        CommandNode<S> node = root;
        while (reader.canRead()) {
            if (node != root) {
                reader.skip();
                if (!reader.canRead()) {
                    break;
                }
            }
            node = step(node, reader, arguments);
        }
        Command<S> command = node.getCommand();
        if (command == null) {
            throw new CommandSyntaxException(node == root
                    ? "No command given"
                    : "Incomplete command '" + input.strip() + "': continue with " + choices(node));
        }
        return command.run(new CommandContext<>(source, input, arguments));
    }

    private CommandNode<S> step(CommandNode<S> node, StringReader reader, Map<String, Object> arguments)
            throws CommandSyntaxException {
        int start = reader.getCursor();
        String before = reader.getString().substring(0, start).strip();
        if (node.getChildren().isEmpty()) {
            throw new CommandSyntaxException("'" + before + "' takes nothing more, found '" + reader.getRemaining() + "'");
        }
        for (CommandNode<S> child : node.getChildren()) {
            if (child instanceof LiteralCommandNode<S> && child.parse(reader, arguments)) {
                return child;
            }
        }
        CommandSyntaxException firstError = null;
        // This stub takes the first argument child that parses, in the order the children were
        // added, whereas brigadier parses every relevant child and prefers the one that reads the
        // whole input without errors.
        for (CommandNode<S> child : node.getChildren()) {
            if (child instanceof LiteralCommandNode<S>) {
                continue;
            }
            try {
                if (child.parse(reader, arguments)) {
                    return child;
                }
            } catch (CommandSyntaxException e) {
                reader.setCursor(start);
                if (firstError == null) {
                    firstError = e;
                }
            }
        }
        if (firstError != null) {
            throw firstError;
        }
        String word = reader.readWord();
        if (node == root) {
            throw new CommandSyntaxException("Unknown command '" + word + "'");
        }
        throw new CommandSyntaxException("Unknown word '" + word + "' after '" + before + "': expected "
                + choices(node));
    }

    private static String choices(CommandNode<?> node) {
        return node.getChildren().stream().map(CommandNode::usageText).collect(Collectors.joining(", "));
    }
}
