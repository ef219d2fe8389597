// Stand-in for Mojang Brigadier (not served by any registry): only the members this mod calls.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringArgumentType implements ArgumentType<String> {
    private enum Kind { SINGLE_WORD, QUOTABLE_PHRASE, GREEDY_PHRASE }

    private final Kind kind;

    private StringArgumentType(Kind kind) {
        this.kind = kind;
    }

    public static StringArgumentType word() { return new StringArgumentType(Kind.SINGLE_WORD); }
    public static StringArgumentType string() { return new StringArgumentType(Kind.QUOTABLE_PHRASE); }
    public static StringArgumentType greedyString() { return new StringArgumentType(Kind.GREEDY_PHRASE); }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        // Brigadier's own StringArgumentType returns an empty rest or empty word as the value,
        // while this stub throws Expected string for both; a quoted empty string still parses.
        if (kind == Kind.GREEDY_PHRASE) {
            String rest = reader.getRemaining();
            reader.setCursor(reader.getTotalLength());
            if (rest.isEmpty()) throw new CommandSyntaxException("Expected string", reader.getString(), start);
            return rest;
        }
        boolean quoted = kind == Kind.QUOTABLE_PHRASE && reader.canRead() && StringReader.isQuotedStringStart(reader.peek());
        String result = kind == Kind.SINGLE_WORD ? reader.readUnquotedString() : reader.readString();
        // An explicitly quoted "" is a value; an empty unquoted word is a missing argument.
        if (result.isEmpty() && !quoted) throw new CommandSyntaxException("Expected string", reader.getString(), start);
        return result;
    }
}
