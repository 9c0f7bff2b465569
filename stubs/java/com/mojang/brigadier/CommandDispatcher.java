// Stand-in for Brigadier's CommandDispatcher: runs and completes typed command lines through the registered tree.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.List;

public class CommandDispatcher<S> {
    private static final String UNKNOWN = "Unknown or incomplete command, see below for error";
    private final LiteralArgumentBuilder<S> root = LiteralArgumentBuilder.literal("");

    public void register(LiteralArgumentBuilder<S> command) {
        root.then(command);
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        CommandContext<S> context = new CommandContext<>(source);
        ArgumentBuilder<S, ?> node = parse(reader, context, false);
        if (node.getCommand() == null) {
            throw new CommandSyntaxException(UNKNOWN, input, reader.getCursor());
        }
        return node.getCommand().run(context);
    }

    /** What Tab offers for the last, partly typed, part of the input. */
    public Suggestions getCompletionSuggestions(String input, S source) {
        StringReader reader = new StringReader(input);
        CommandContext<S> context = new CommandContext<>(source);
        try {
            ArgumentBuilder<S, ?> node = parse(reader, context, true);
            SuggestionsBuilder builder = new SuggestionsBuilder(input, reader.getCursor());
            for (ArgumentBuilder<S, ?> child : node.getArguments()) {
                if (child.getRequirement().test(source)) {
                    child.listSuggestions(context, builder);
                }
            }
            // Brigadier's own method takes ParseResults and returns a CompletableFuture of
            // Suggestions; this stub parses the string itself and returns the Suggestions at once.
            return builder.build();
        } catch (CommandSyntaxException e) {
            return new Suggestions(List.of());
        }
    }

    // Walks the tree along the input, leaving the reader where the last node read ends;
    // when completing, it stops before the last part and returns that part's parent.
    private ArgumentBuilder<S, ?> parse(StringReader reader, CommandContext<S> context, boolean completing)
            throws CommandSyntaxException {
        ArgumentBuilder<S, ?> node = root;
        while (reader.canRead() || node == root) {
            if (node != root) {
                reader.skip();
            }
            int start = reader.getCursor();
            ArgumentBuilder<S, ?> next = null;
            CommandSyntaxException error = null;
            // Brigadier tries only the literal matching the next word when one exists, else every
            // argument, and keeps the best parse; this stub takes the first usable child in
            // getArguments order that parses.
            for (ArgumentBuilder<S, ?> child : node.getArguments()) {
                if (!child.getRequirement().test(context.getSource())) {
                    continue;
                }
                reader.setCursor(start);
                try {
                    Object value = child.parse(reader);
                    if (reader.canRead() && reader.peek() != ' ') {
                        throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data",
                                reader.getString(), reader.getCursor());
                    }
                    if (completing && !reader.canRead()) {
                        continue;
                    }
                    context.withArgument(child.getName(), value);
                    next = child;
                    break;
                } catch (CommandSyntaxException e) {
                    error = error == null ? e : error;
                }
            }
            if (next == null) {
                reader.setCursor(start);
                if (completing) {
                    return node;
                }
                throw error != null && node != root ? error : new CommandSyntaxException(UNKNOWN, reader.getString(), start);
            }
            node = next;
        }
        return node;
    }
}
