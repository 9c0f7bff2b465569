// Stand-in for Minecraft's ServerCommandSource (class_2168): who runs a command, and where its replies go.
package net.minecraft;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.function.BiConsumer;
import java.util.function.Supplier;

import net.minecraft.server.MinecraftServer;

public class class_2168 {
    private final MinecraftServer server;
    private final class_1297 entity;
    private final String name;
    private final int level;
    private final BiConsumer<class_2561, Boolean> output; // a message, and whether it is an error

    public class_2168(MinecraftServer server, class_1297 entity, String name, int level,
            BiConsumer<class_2561, Boolean> output) {
        this.server = server;
        this.entity = entity;
        this.name = name;
        this.level = level;
        this.output = output;
    }

    public MinecraftServer method_9211() {
        return server;
    }

    public class_3222 method_9207() throws CommandSyntaxException {
        if (entity instanceof class_3222 player) {
            return player;
        }
        throw new CommandSyntaxException("A player is required to run this command here", null, 0);
    }

    public class_1297 method_9228() {
        return entity;
    }

    public String method_9214() {
        return name;
    }

    public void method_9213(class_2561 message) {
        output.accept(message, true);
    }

    public void method_9226(Supplier<class_2561> feedback, boolean broadcastToOps) {
        // broadcastToOps is ignored: the game also sends such feedback to other online operators,
        // which this stub never does.
        output.accept(feedback.get(), false);
    }

    public boolean method_9259(int level) {
        return this.level >= level;
    }
}
