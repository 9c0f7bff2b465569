// Stand-in for Minecraft's scoreboard display slot argument (class_2239).
package net.minecraft;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/**
 * Suggests nothing while typing; Minecraft's suggests every slot name.
 */
public class class_2239 implements ArgumentType<class_8646> {
    public static class_2239 method_9468() {
        return new class_2239();
    }

    public static class_8646 method_9465(CommandContext<class_2168> context, String name) {
        return context.getArgument(name, class_8646.class);
    }

    @Override
    public class_8646 parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        String name = reader.readUnquotedString();
        class_8646 slot = class_8646.byName(name);
        if (slot == null) {
            throw new CommandSyntaxException("Unknown display slot '" + name + "'", reader.getString(), start);
        }
        return slot;
    }
}
