// Stand-in for brigadier's ArgumentCommandNode: a node reading a value through its ArgumentType.
package com.mojang.brigadier.tree;

import java.util.Map;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import org.jspecify.annotations.Nullable;

public class ArgumentCommandNode<S, T> extends CommandNode<S> {
    private final ArgumentType<T> type;

    public ArgumentCommandNode(String name, ArgumentType<T> type, @Nullable Command<S> command) {
        super(name, command);
        this.type = type;
    }

    @Override
    public boolean parse(StringReader reader, Map<String, Object> arguments) throws CommandSyntaxException {
        int start = reader.getCursor();
        T value = type.parse(reader);
        // The space check is made here, while in brigadier the dispatcher makes it after the node
        // parses.
        if (reader.canRead() && reader.peek() != ' ') {
            reader.setCursor(start);
            throw new CommandSyntaxException("Expected a space after " + usageText() + ", found '"
                    + reader.getRemaining() + "'");
        }
        arguments.put(getName(), value);
        return true;
    }

    @Override
    public String usageText() {
        return "<" + getName() + ">";
    }
}
