// Stand-in for Brigadier's CommandSyntaxException: the message, with where in the input it happened.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    private final String input;
    private final int cursor;

    public CommandSyntaxException(String message, String input, int cursor) {
        super(message);
        this.input = input;
        this.cursor = cursor;
    }

    @Override
    public String getMessage() {
        if (input == null) {
            return super.getMessage();
        }
        int start = Math.max(0, cursor - 10);
        // A line break joins message and context here; Brigadier writes " at position <cursor>: "
        // instead.
        return super.getMessage() + "\n" + (start > 0 ? "..." : "") + input.substring(start, cursor) + "<--[HERE]";
    }
}
