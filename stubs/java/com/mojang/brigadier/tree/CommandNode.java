// Stand-in for brigadier's CommandNode: one word position in the command tree, with its children and command.
package com.mojang.brigadier.tree;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import org.jspecify.annotations.Nullable;

public abstract class CommandNode<S> {
    private final String name;
    private @Nullable Command<S> command;
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();

    protected CommandNode(String name, @Nullable Command<S> command) {
        this.name = name;
        this.command = command;
    }

    public String getName() {
        return name;
    }

    public @Nullable Command<S> getCommand() {
        return command;
    }

    public Collection<CommandNode<S>> getChildren() {
        return Collections.unmodifiableCollection(children.values());
    }

    /** Adds the child; returns the node now in the tree. */
    public CommandNode<S> addChild(CommandNode<S> child) {
        children.put(child.name, child);
        return child;
    }

    /**
     * Tries to read this node's word at the reader's cursor. Returns false (cursor unchanged) when
     * the word is not this node's; a word that is this node's but has a bad value throws.
     */
    public abstract boolean parse(StringReader reader, Map<String, Object> arguments) throws CommandSyntaxException;

    /** How this node is shown in messages: the literal itself or "<name>". */
    public abstract String usageText();
}
