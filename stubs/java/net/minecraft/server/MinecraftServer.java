// Stand-in for Minecraft's MinecraftServer: a world folder, a scoreboard, the players and the tick count.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import net.minecraft.class_2995;
import net.minecraft.class_3324;
import net.minecraft.class_5218;

public class MinecraftServer {
    private final Path worldPath;
    private final class_2995 scoreboard = new class_2995(this);
    private final class_3324 playerList = new class_3324(this);
    private int ticks;

    public MinecraftServer(Path worldPath) {
        this.worldPath = worldPath;
    }

    public class_2995 method_3845() {
        return scoreboard;
    }

    public class_3324 method_3760() {
        return playerList;
    }

    public int method_3780() {
        return ticks;
    }

    public Path method_27050(class_5218 savePath) {
        return worldPath.resolve(savePath.relativePath()).normalize();
    }

    /**
     * Ignores shouldKeepTicking and only counts ticks, unlike Minecraft, whose tick also updates
     * worlds and connections.
     */
    public void method_3748(BooleanSupplier shouldKeepTicking) {
        ticks++;
    }
}
