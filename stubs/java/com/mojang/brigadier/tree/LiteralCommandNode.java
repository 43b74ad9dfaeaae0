// Stand-in for brigadier's LiteralCommandNode: a node matching one fixed word.
package com.mojang.brigadier.tree;

import java.util.Map;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;

import org.jspecify.annotations.Nullable;

public class LiteralCommandNode<S> extends CommandNode<S> {
    public LiteralCommandNode(String literal, @Nullable Command<S> command) {
        super(literal, command);
    }

    @Override
    public boolean parse(StringReader reader, Map<String, Object> arguments) {
        int start = reader.getCursor();
        if (reader.readWord().equals(getName())) {
            return true;
        }
        reader.setCursor(start);
        // Gives false, where brigadier's literal node throws on an unmatched word.
        return false;
    }

    @Override
    public String usageText() {
        return getName();
    }
}
