// Stand-in for Minecraft's ServerPlayerEntity (class_3222).
package net.minecraft;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;

public class class_3222 extends class_1297 {
    /**
     * The game sets this on connecting; here it exists from construction.
     */
    public final class_3244 field_13987 = new class_3244();
    private final MinecraftServer server;
    private final String name;
    private final UUID uuid;

    public class_3222(MinecraftServer server, String name, UUID uuid) {
        this.server = server;
        this.name = name;
        this.uuid = uuid;
    }

    public String method_5820() {
        return name;
    }

    public UUID method_5667() {
        return uuid;
    }

    public MinecraftServer method_5682() {
        return server;
    }

    /** The client sent its options (its language among them). */
    public void method_14213(class_8791 options) {
    }
}
