package me.meldario.myrank.display;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import me.meldario.myrank.MyRankTexts;

import net.minecraft.class_2561;
import net.minecraft.class_266;
import net.minecraft.class_269;
import net.minecraft.class_2736;
import net.minecraft.class_274;
import net.minecraft.class_2751;
import net.minecraft.class_2757;
import net.minecraft.class_3222;
import net.minecraft.class_8646;
import net.minecraft.class_9006;
import net.minecraft.class_9021;
import net.minecraft.server.MinecraftServer;

/**
 * Sends a fake sidebar objective and its scores to individual players through
 * scoreboard packets.
 */
public class MyRankDisplay {
    /**
     * Every set, reset and remove packet targets this name, so changing it orphans objectives
     * already on clients.
     */
    private static final String FAKE_OBJECTIVE_NAME = "myrank_sidebar";

    // Objective packet operation modes (vanilla constants)
    private static final int OBJECTIVE_ADD = 0;
    private static final int OBJECTIVE_REMOVE = 1;
    private static final int OBJECTIVE_UPDATE = 2;

    static void sendDisplayPacket(class_3222 player, class_266 objective, class_8646 slot) {
        player.field_13987.method_14364(new class_2736(slot, objective));
    }

    static class_266 getSidebarObjective(MinecraftServer server) {
        return server.method_3845().method_1189(class_8646.field_45157);
    }

    static class_266 makeFakeObjective(class_2561 title) {
        return new class_266(
                new class_269(),
                FAKE_OBJECTIVE_NAME,
                class_274.field_1468,
                title,
                class_274.class_275.field_1472,
                true,
                null
        );
    }

    static void sendSetScore(class_3222 player, String owner, Line line) {
        // Only pinned rows send custom text built from line.value(); other rows send none and show
        // their score.
        player.field_13987.method_14364(new class_2757(
                owner,
                FAKE_OBJECTIVE_NAME,
                line.score(),
                Optional.empty(),
                line.pinned()
                        ? Optional.of(new class_9021(MyRankTexts.literal("\u00a76" + line.value())))
                        : Optional.empty()
        ));
    }

    static void sendResetScore(class_3222 player, String owner) {
        player.field_13987.method_14364(new class_9006(owner, FAKE_OBJECTIVE_NAME));
    }

    /** Removes the fake objective from the player's client. */
    static void teardown(class_3222 player) {
        // A new objective with the same name is built for this packet; only the name links it to
        // the one shown.
        player.field_13987.method_14364(new class_2751(makeFakeObjective(MyRankTexts.literal("")), OBJECTIVE_REMOVE));
    }

    /** Removes the fake objective and shows the real objective in {@code slot} again. */
    static void restoreVanilla(class_3222 player, class_266 objective, class_8646 slot) {
        // The fake objective is removed before the real one is assigned to the slot again.
        player.field_13987.method_14364(new class_2751(makeFakeObjective(MyRankTexts.literal("")), OBJECTIVE_REMOVE));
        sendDisplayPacket(player, objective, slot);
    }

    /** One sidebar row: the score sent to the client, the value shown for pinned rows, and whether it is pinned. */
    record Line(int score, int value, boolean pinned) { }

    /** Lines and title currently rendered for a viewer. */
    record ViewerState(Map<String, Line> lines, String title) {
        ViewerState() {
            // Starts with an empty mutable map and a null title, before anything has been rendered
            // for the viewer.
            this(new HashMap<>(), null);
        }
    }
}
