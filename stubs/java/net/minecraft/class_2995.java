// Stand-in for Minecraft's ServerScoreboard (class_2995): sends the displayed objectives to the players.
package net.minecraft;

import java.util.Optional;

import net.minecraft.server.MinecraftServer;

public class class_2995 extends class_269 {
    private final MinecraftServer server;

    public class_2995(MinecraftServer server) {
        this.server = server;
    }

    public void method_12935(Runnable listener) {
        listeners.add(listener);
    }

    @Override
    public void setDisplay(class_8646 slot, class_266 objective) {
        super.setDisplay(slot, objective);
        // The game sends just the slot change for an already shown objective and removes one no
        // slot shows; here objective and scores are resent and nothing removed.
        server.method_3760().method_14571().forEach(player -> sendDisplay(player, slot, objective));
    }

    @Override
    public void setScore(String holder, class_266 objective, int score) {
        super.setScore(holder, objective, score);
        if (displays.containsValue(objective)) {
            server.method_3760().method_14571().forEach(player -> player.field_13987.method_14364(
                    new class_2757(holder, objective.method_1113(), score, Optional.empty(), Optional.empty())));
        }
    }

    /** Sends a joining player every displayed objective with its scores. */
    public void sendTo(class_3222 player) {
        displays.forEach((slot, objective) -> sendDisplay(player, slot, objective));
    }

    private void sendDisplay(class_3222 player, class_8646 slot, class_266 objective) {
        if (objective != null) {
            player.field_13987.method_14364(new class_2751(objective, 0));
            for (class_9011 entry : method_1184(objective)) {
                player.field_13987.method_14364(new class_2757(entry.comp_2127(), objective.method_1113(),
                        entry.comp_2128(), Optional.empty(), Optional.empty()));
            }
        }
        player.field_13987.method_14364(new class_2736(slot, objective));
    }
}
