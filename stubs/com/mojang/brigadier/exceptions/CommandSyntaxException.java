// Plain stand-in for Brigadier (com.mojang.brigadier.exceptions.CommandSyntaxException), not the real thing.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.StringReader;

/** Bad command input: a message and where in the line it was found (-1 if nowhere). */
public class CommandSyntaxException extends Exception {
    private final String rawMessage;
    private final String input;
    private final int cursor;

    public CommandSyntaxException(String message) {
        this(message, null, -1);
    }

    public CommandSyntaxException(String message, StringReader reader) {
        this(message, reader.getString(), reader.getCursor());
    }

    public CommandSyntaxException(String message, String input, int cursor) {
        super(message, null, false, false);
        this.rawMessage = message;
        this.input = input;
        this.cursor = cursor;
    }

    /** The message, then the line up to the error followed by "<--[HERE]" when the place is known. */
    @Override
    public String getMessage() {
        if (input == null || cursor < 0) return rawMessage;
        int at = Math.min(input.length(), cursor);
        String before = at > 10 ? "..." + input.substring(at - 10, at) : input.substring(0, at);
        return rawMessage + " at position " + at + ": " + before + "<--[HERE]";
    }
}
