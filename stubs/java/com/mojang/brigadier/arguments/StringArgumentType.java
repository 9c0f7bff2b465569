// Stand-in for Brigadier's StringArgumentType: one word, or a string quoted or not.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringArgumentType implements ArgumentType<String> {
    /**
     * Only two kinds here; Brigadier also has greedyString, which reads the rest of the input.
     */
    private final boolean word;

    private StringArgumentType(boolean word) {
        this.word = word;
    }

    public static StringArgumentType word() {
        return new StringArgumentType(true);
    }

    public static StringArgumentType string() {
        return new StringArgumentType(false);
    }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        return word ? reader.readUnquotedString() : reader.readString();
    }
}
