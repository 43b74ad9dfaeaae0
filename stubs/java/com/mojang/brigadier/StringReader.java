// Stand-in for brigadier's StringReader: a cursor over the typed command, reading space-separated words.
package com.mojang.brigadier;

import java.util.regex.Pattern;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringReader {
    private static final Pattern DECIMAL = Pattern.compile("[-+]?(\\d+(\\.\\d*)?|\\.\\d+)");

    private final String string;
    private int cursor;

    public StringReader(String string) {
        this.string = string;
    }

    public String getString() {
        return string;
    }

    public int getCursor() {
        return cursor;
    }

    public void setCursor(int cursor) {
        this.cursor = cursor;
    }

    public boolean canRead() {
        return cursor < string.length();
    }

    public char peek() {
        return string.charAt(cursor);
    }

    public void skip() {
        cursor++;
    }

    public String getRemaining() {
        return string.substring(cursor);
    }

    /** Reads up to the next space or the end. */
    public String readWord() {
        int start = cursor;
        while (canRead() && peek() != ' ') {
            cursor++;
        }
        return string.substring(start, cursor);
    }

    /**
     * This stub reads the whole word up to a space, so "5x" fails here, whereas brigadier's reader
     * stops at the first character that cannot belong to a number and returns 5.
     */
    public int readInt() throws CommandSyntaxException {
        int start = cursor;
        String word = readWord();
        try {
            return Integer.parseInt(word);
        } catch (NumberFormatException e) {
            cursor = start;
            throw new CommandSyntaxException("Expected a whole number, found '" + word + "'");
        }
    }

    public double readDouble() throws CommandSyntaxException {
        int start = cursor;
        String word = readWord();
        if (!DECIMAL.matcher(word).matches()) {
            cursor = start;
            throw new CommandSyntaxException("Expected a number, found '" + word + "'");
        }
        return Double.parseDouble(word);
    }
}
