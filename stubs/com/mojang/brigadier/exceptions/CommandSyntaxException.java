// Stand-in for Mojang Brigadier (not served by any registry): only the members this mod calls.
package com.mojang.brigadier.exceptions;

// A command line that does not parse. getMessage() gives "<message> at position N: <input up to N><--[HERE]".
public class CommandSyntaxException extends Exception {
    private final String rawMessage;
    private final String input;
    private final int cursor;

    public CommandSyntaxException(String message) {
        this(message, null, -1);
    }

    public CommandSyntaxException(String message, String input, int cursor) {
        super(message, null, true, false);
        this.rawMessage = message;
        this.input = input;
        this.cursor = cursor;
    }

    @Override
    public String getMessage() {
        String context = getContext();
        return context == null ? rawMessage : rawMessage + " at position " + cursor + ": " + context;
    }

    public String getRawMessage() {
        return rawMessage;
    }

    public String getInput() {
        return input;
    }

    public int getCursor() {
        return cursor;
    }

    // The typed text up to the failing position, marked the way Brigadier marks it.
    public String getContext() {
        if (input == null || cursor < 0) return null;
        return input.substring(0, Math.min(cursor, input.length())) + "<--[HERE]";
    }
}
