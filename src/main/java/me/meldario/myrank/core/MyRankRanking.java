package me.meldario.myrank.core;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_266;
import net.minecraft.class_9011;
import net.minecraft.server.MinecraftServer;

/** How {@code /myrank} computes ranks from score holders. */
public class MyRankRanking {
    /** {@code COMPETITION} ranking (1,2,2,4) or {@code DENSE} ranking (1,2,2,3). */
    public enum RankingMode {
        COMPETITION,
        DENSE
    }

    /** One row of the ranking: scoreboard owner and their score. */
    public static class Entry {
        public final String owner;
        public final int score;

        public Entry(String owner, int score) {
            this.owner = owner;
            this.score = score;
        }
    }

    public final List<Entry> ranked;
    public final List<Entry> pinned;

    private MyRankRanking(List<Entry> ranked, List<Entry> pinned) {
        this.ranked = ranked;
        this.pinned = pinned;
    }

    /**
     * Collects every score holder on {@code objective}, except names starting with {@code #},
     * into {@link #pinned} (names in {@code pinnedNames}) or {@link #ranked}, both sorted by
     * score desc, then owner name asc.
     */
    public static MyRankRanking collect(MinecraftServer server, class_266 objective, Set<String> pinnedNames) {
        List<Entry> ranked = new ArrayList<>();
        List<Entry> pinned = new ArrayList<>();
        for (class_9011 score : server.method_3845().method_1184(objective)) {
            if (score.comp_2127().startsWith("#")) {
                continue;
            }
            (pinnedNames.contains(score.comp_2127()) ? pinned : ranked)
                    .add(new Entry(score.comp_2127(), score.comp_2128()));
        }
        Comparator<Entry> order = Comparator.comparingInt((Entry e) -> e.score).reversed()
                .thenComparing(e -> e.owner);
        ranked.sort(order);
        pinned.sort(order);
        return new MyRankRanking(ranked, pinned);
    }

    /** Ranks start at 1; ties share a rank per {@code mode}. */
    public static int[] computeRanks(List<Entry> sorted, RankingMode mode) {
        int[] ranks = new int[sorted.size()];
        for (int i = 0; i < sorted.size(); i++) {
            if (i == 0) {
                ranks[i] = 1;
            } else if (sorted.get(i).score == sorted.get(i - 1).score) {
                ranks[i] = ranks[i - 1];
            } else {
                ranks[i] = mode == RankingMode.DENSE ? ranks[i - 1] + 1 : i + 1;
            }
        }
        return ranks;
    }

    /** Index of each owner in the sorted list. */
    public static Map<String, Integer> indexByOwner(List<Entry> sorted) {
        Map<String, Integer> index = new HashMap<>(Math.max(16, sorted.size() * 2));
        for (int i = 0; i < sorted.size(); i++) {
            index.put(sorted.get(i).owner, i);
        }
        return index;
    }
}
