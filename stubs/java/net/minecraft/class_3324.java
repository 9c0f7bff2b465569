// Stand-in for Minecraft's PlayerManager (class_3324): the online players.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.MinecraftServer;

public class class_3324 {
    private final MinecraftServer server;
    private final List<class_3222> players = new ArrayList<>();

    public class_3324(MinecraftServer server) {
        this.server = server;
    }

    public List<class_3222> method_14571() {
        return players;
    }

    /** A player connects; one with the same UUID already online is replaced. */
    public void method_14570(class_2535 connection, class_3222 player, class_8792 clientData) {
        // connection and clientData go unused here, unlike in Minecraft.
        players.removeIf(online -> online.method_5667().equals(player.method_5667()));
        players.add(player);
        server.method_3845().sendTo(player);
    }
}
