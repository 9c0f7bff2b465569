/*
 * Shows each player a ranked copy of the scoreboard objective they would otherwise see, sent under
 * a separate objective name, and stores its settings in myrank.json. The server loop calls tick,
 * which on a new server object resets all state, loads the file and gives markDirty to the
 * scoreboard as a callback. Each refresh resolves the objective every online player sees and
 * groups players by objective. It then collects one ranking per objective and sends each player
 * only the lines that differ from their ViewerState. Setters save and force a refresh at once, and
 * all state lives on one shared instance.
 */
package me.meldario.myrank;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import me.meldario.myrank.core.MyRankRanking;
import me.meldario.myrank.core.MyRankRanking.Entry;
import me.meldario.myrank.core.MyRankRanking.RankingMode;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_266;
import net.minecraft.class_268;
import net.minecraft.class_269;
import net.minecraft.class_2736;
import net.minecraft.class_274;
import net.minecraft.class_2751;
import net.minecraft.class_2757;
import net.minecraft.class_3222;
import net.minecraft.class_5218;
import net.minecraft.class_8646;
import net.minecraft.class_9006;
import net.minecraft.class_9021;
import net.minecraft.server.MinecraftServer;

public class MyRankManager {
    /**
     * Bounds that setTopCount and load clamp every per-player line count into.
     */
    public static final int MIN_TOP_COUNT = 1;
    public static final int MAX_TOP_COUNT = 15;
    private static final MyRankManager INSTANCE = new MyRankManager();
    /**
     * Every line, objective and removal packet uses this one name, so they all address the same
     * client-side objective and never the real one.
     */
    private static final String FAKE_OBJECTIVE_NAME = "myrank_sidebar";
    private static final int DEFAULT_TOP_COUNT = 10;
    private static final int UPDATE_INTERVAL_TICKS = 20;
    /**
     * Action codes for the objective packet: add on a viewer's first send, update when the title
     * changes, remove in teardown and restoreVanilla.
     */
    private static final int OBJECTIVE_ADD = 0;
    private static final int OBJECTIVE_REMOVE = 1;
    private static final int OBJECTIVE_UPDATE = 2;
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * What each viewer was last sent. An entry is dropped when the player leaves, rejoins or stops
     * getting the ranked sidebar, so the next send starts again with an add.
     */
    private final Map<UUID, ViewerState> viewers = new HashMap<>();
    /**
     * Per-player line counts keyed by UUID; players missing here get DEFAULT_TOP_COUNT.
     */
    private final Map<UUID, Integer> topCounts = new HashMap<>();
    /**
     * Slot names for which refresh shows the player's real objective instead of the ranked lines.
     */
    private final Set<String> disabledSlots = new HashSet<>();
    /**
     * Keeps insertion order, so save writes pinned names in the order they were added.
     */
    private final Set<String> pinnedNames = new LinkedHashSet<>();
    private RankingMode rankingMode = RankingMode.COMPETITION;
    /**
     * dirty makes the next tick refresh; forceRefresh makes that refresh skip the snapshot
     * comparison.
     */
    private boolean dirty = false;
    private boolean forceRefresh = false;
    /**
     * Compared by identity in attachToServer to notice a different server and reset everything.
     */
    private MinecraftServer attachedServer = null;
    // The last state sent to players; unforced refreshes that match it send nothing.
    private Snapshot lastSnapshot = null;

    public static MyRankManager getInstance() {
        return INSTANCE;
    }

    /**
     * Both save and load use this path, so they always address the same myrank.json.
     */
    private static Path getSaveFile(MinecraftServer server) {
        return server.method_27050(class_5218.field_24188).resolve("myrank.json");
    }

    /**
     * The objective is built on a new scoreboard instance separate from the server's, and is only
     * used to carry the fixed name and title in packets.
     */
    private static class_266 makeFakeObjective(class_2561 title) {
        return new class_266(new class_269(), FAKE_OBJECTIVE_NAME, class_274.field_1468, title, class_274.class_275.field_1472, true, null);
    }

    /**
     * Matches the plain sidebar slot name exactly and the team sidebar slot names by prefix.
     */
    public static boolean isSidebarSlotName(String slotName) {
        return slotName.equals("sidebar") || slotName.startsWith("sidebar.team.");
    }

    private static void sendDisplayPacket(class_3222 player, class_266 objective, class_8646 slot) {
        player.field_13987.method_14364(
            new class_2736(slot, objective)
        );
    }

    /**
     * May return null when nothing is set in the sidebar slot; callers check for it.
     */
    private static class_266 getSidebarObjective(MinecraftServer server) {
        return server.method_3845().method_1189(class_8646.field_45157);
    }

    /**
     * A player on a team whose color passes method_543 gets the objective in that color's sidebar
     * slot, if one is set there. Otherwise, or with no team, they get the plain sidebar objective.
     * Null means neither applies, for example a teamed player whose team slot is empty while no
     * sidebar objective is set.
     */
    private static ResolvedDisplay resolveDisplay(MinecraftServer server, class_3222 player) {
        class_269 scoreboard = server.method_3845();
        class_268 team = scoreboard.method_1164(player.method_5820());

        if (team != null) {
            class_124 color = team.method_1202();

            if (color.method_543()) {
                class_8646 teamSlot = class_8646.method_52622(color);
                class_266 teamObjective = scoreboard.method_1189(teamSlot);

                if (teamObjective != null) {
                    return new ResolvedDisplay(teamObjective, teamSlot);
                }
            }
        }

        class_266 sidebarObjective = getSidebarObjective(server);

        if (sidebarObjective == null) {
            return null;
        }

        return new ResolvedDisplay(sidebarObjective, class_8646.field_45157);
    }

    /**
     * Each line is a score keyed by its own text under the fake objective. Pinned lines also carry
     * a display built from the real value in gold, so their raised sort key is never shown.
     */
    private static void sendSetScore(class_3222 player, String owner, Line line) {
        player.field_13987.method_14364(new class_2757(
            owner,
            FAKE_OBJECTIVE_NAME,
            line.score,
            Optional.empty(),
            line.pinned ? Optional.of(new class_9021(MyRankTexts.literal("§6" + line.value))) : Optional.empty()
        ));
    }

    private static void sendResetScore(class_3222 player, String owner) {
        player.field_13987.method_14364(new class_9006(owner, FAKE_OBJECTIVE_NAME));
    }

    /**
     * Builds the text-to-line map for one viewer. Lines are keyed by text that includes rank,
     * color and owner, so a rank change or highlight change creates a new key. sendSidebar then
     * resets the old key.
     */
    private static Map<String, Line> buildLines(class_3222 player, List<Entry> sorted, List<Entry> pinned, int[] ranks, int topCount, Map<String, Integer> ownerIndex) {
        String selfName = player.method_5820();
        // The count never exceeds the list: a top count of 10 over 4 entries shows 4 lines.
        int shown = Math.min(topCount, sorted.size());
        Map<String, Line> lines = new HashMap<>(Math.max(16, (shown + pinned.size() + 1) * 2));
        // -1 when the viewer has no ranked entry; then no line is highlighted and the neighbour
        // block below is skipped.
        int selfIndex = ownerIndex.getOrDefault(selfName, -1);

        for (int i = 0; i < shown; ++i) {
            Entry entry = sorted.get(i);
            String line = rankColor(ranks[i]) + "#" + ranks[i] + " " + (i == selfIndex ? "§a" : "§f") + entry.owner;
            lines.put(line, new Line(entry.score, entry.score, false));
        }

        // The neighbour block is added only when the viewer falls outside the top block. Example:
        // top count 3 with the viewer at index 6 of 10 adds indexes 5, 6 and 7. At the last index
        // there is no next line.
        if (selfIndex >= shown) {
            if (selfIndex > 0) {
                Entry prev = sorted.get(selfIndex - 1);
                String line = rankColor(ranks[selfIndex - 1]) + "#" + ranks[selfIndex - 1] + " §f" + prev.owner;
                lines.put(line, new Line(prev.score, prev.score, false));
            }

            Entry self = sorted.get(selfIndex);
            // The viewer's own line always uses yellow for the rank here, whatever the rank color
            // would be.
            lines.put("§e#" + ranks[selfIndex] + " §a" + selfName, new Line(self.score, self.score, false));

            if (selfIndex < sorted.size() - 1) {
                Entry next = sorted.get(selfIndex + 1);
                String line = rankColor(ranks[selfIndex + 1]) + "#" + ranks[selfIndex + 1] + " §f" + next.owner;
                lines.put(line, new Line(next.score, next.score, false));
            }
        }

        // With no tracked lines shown, the floor is the lowest long, so pinned entries keep their
        // own scores as sort keys.
        long floor = shown > 0 ? sorted.get(0).score : Long.MIN_VALUE;

        // Pinned lines get sort keys strictly above the top tracked score, each above the
        // following pinned one, so they stay on top in order; the real score is shown as
        // the display value. Sort keys are capped at the int maximum.
        for (int i = pinned.size() - 1; i >= 0; --i) {
            Entry entry = pinned.get(i);
            // Example: top score 50, and pinned scores 80 then 20 in list order. The loop runs
            // backwards, so 20 gets max(20, 51) = 51, then 80 gets max(80, 52) = 80.
            long sort = Math.min(Math.max(entry.score, floor + 1), Integer.MAX_VALUE);
            lines.put("§6" + entry.owner, new Line((int) sort, entry.score, true));
            floor = sort;
        }

        return lines;
    }

    /**
     * Gold, yellow and red for ranks 1 to 3, grey for any other rank.
     */
    private static String rankColor(int rank) {
        return switch (rank) {
            case 1 -> "§6";
            case 2 -> "§e";
            case 3 -> "§c";
            default -> "§7";
        };
    }

    /**
     * Without a viewer it falls back to the plain sidebar objective; with one it makes the same
     * team-aware choice the player sees.
     */
    private static class_266 resolveObjective(class_3222 viewer, MinecraftServer server) {
        if (viewer == null) {
            return getSidebarObjective(server);
        }

        ResolvedDisplay resolved = resolveDisplay(server, viewer);
        return resolved != null ? resolved.objective : null;
    }

    public RankingMode getRankingMode() {
        return rankingMode;
    }

    /**
     * This and the other settings setters save first, then force a resend to every viewer,
     * bypassing the snapshot.
     */
    public void setRankingMode(RankingMode mode, MinecraftServer server) {
        this.rankingMode = mode;
        this.save(server);
        this.refresh(server);
    }

    public boolean isSlotEnabled(String slotName) {
        return !disabledSlots.contains(slotName);
    }

    /**
     * A disabled slot makes refresh hand that slot back to its real objective for any viewer who
     * sees it.
     */
    public void setSlotEnabled(String slotName, boolean enabled, MinecraftServer server) {
        if (enabled) {
            disabledSlots.remove(slotName);
        } else {
            disabledSlots.add(slotName);
        }

        this.save(server);
        this.refresh(server);
    }

    public int getTopCount(class_3222 player) {
        return topCounts.getOrDefault(player.method_5667(), DEFAULT_TOP_COUNT);
    }

    /**
     * Example: 0 becomes 1 and 40 becomes 15. Without a server the value stays in memory but is
     * neither saved nor sent.
     */
    public void setTopCount(class_3222 player, int count) {
        count = Math.max(MIN_TOP_COUNT, Math.min(MAX_TOP_COUNT, count));
        topCounts.put(player.method_5667(), count);
        MinecraftServer server = player.method_5682();

        if (server != null) {
            this.save(server);
            this.refresh(server);
        }
    }

    public Set<String> getPinnedNames() {
        return Collections.unmodifiableSet(pinnedNames);
    }

    /**
     * A name already pinned returns false and triggers no save or refresh.
     */
    public boolean addPinnedName(String name, MinecraftServer server) {
        if (!pinnedNames.add(name)) {
            return false;
        }

        this.save(server);
        this.refresh(server);
        return true;
    }

    /**
     * A name that is not pinned returns false with no save or refresh.
     */
    public boolean removePinnedName(String name, MinecraftServer server) {
        if (!pinnedNames.remove(name)) {
            return false;
        }

        this.save(server);
        this.refresh(server);
        return true;
    }

    /**
     * Only sets a flag; the work happens on the next tick, so several scoreboard changes in one
     * tick cost one refresh.
     */
    public void markDirty() {
        this.dirty = true;
    }

    /**
     * Dropping the old viewer state makes the next sendSidebar treat the player as new, so it
     * resends the objective and every line. The forced refresh runs even if the snapshot still
     * matches.
     */
    public void onPlayerJoined(class_3222 player) {
        viewers.remove(player.method_5667());
        this.forceRefresh = true;
        this.dirty = true;
    }

    public void tick(MinecraftServer server) {
        this.attachToServer(server);

        // Refresh when dirty and every 20 ticks; periodic and forced refreshes skip the
        // snapshot comparison and always resend.
        boolean periodic = server.method_3780() % UPDATE_INTERVAL_TICKS == 0;

        if (this.dirty || periodic) {
            // Both flags are cleared before refreshing, so a markDirty fired during the refresh
            // schedules another one for the next tick.
            boolean force = this.forceRefresh || periodic;
            this.dirty = false;
            this.forceRefresh = false;
            this.refresh(server, force);
        }
    }

    /**
     * Called on every tick, but it only does work when a different server object appears. It
     * clears all state so nothing carries over, reloads the file and gives markDirty to the new
     * scoreboard. A load that reaches its end sets dirty and forceRefresh, so the same tick then
     * resends everything.
     */
    private void attachToServer(MinecraftServer server) {
        if (attachedServer != server) {
            attachedServer = server;
            rankingMode = RankingMode.COMPETITION;
            viewers.clear();
            topCounts.clear();
            disabledSlots.clear();
            pinnedNames.clear();
            dirty = false;
            forceRefresh = false;
            lastSnapshot = null;
            this.load(server);
            server.method_3845().method_12935(this::markDirty);
        }
    }

    /**
     * Writes mode in lowercase, topCounts as a UUID-to-number object, and disabled slots and
     * pinned names as arrays. A write failure is only logged; the settings in memory stay as they
     * are.
     */
    private void save(MinecraftServer server) {
        JsonObject json = new JsonObject();
        json.addProperty("mode", rankingMode.name().toLowerCase(Locale.ROOT));
        JsonObject topCountsJson = new JsonObject();
        this.topCounts.forEach((uuid, count) -> topCountsJson.addProperty(uuid.toString(), count));
        json.add("topCounts", topCountsJson);
        JsonArray disabledSlotsJson = new JsonArray();
        disabledSlots.forEach(disabledSlotsJson::add);
        json.add("disabledSlots", disabledSlotsJson);
        JsonArray pinnedNamesJson = new JsonArray();
        pinnedNames.forEach(pinnedNamesJson::add);
        json.add("pinnedNames", pinnedNamesJson);

        try (Writer writer = Files.newBufferedWriter(getSaveFile(server))) {
            GSON.toJson(json, writer);
        } catch (Exception e) {
            MyRankMod.LOGGER.warn("Failed to save myrank.json", e);
        }
    }

    /**
     * A missing file keeps the defaults set by attachToServer. Mode is upper-cased back to the
     * enum constant name and top counts are clamped again. An exception stops reading at that
     * point, so fields read before it keep their values and later ones stay cleared.
     */
    private void load(MinecraftServer server) {
        Path file = getSaveFile(server);

        if (!Files.exists(file)) {
            return;
        }

        try {
            try (Reader reader = Files.newBufferedReader(file)) {
                JsonObject json = GSON.fromJson(reader, JsonObject.class);

                // Gson yields null for an empty file, which leaves the defaults.
                if (json == null) {
                    return;
                }

                if (json.has("mode")) {
                    this.rankingMode = RankingMode.valueOf(json.get("mode").getAsString().toUpperCase(Locale.ROOT));
                }

                if (json.has("topCounts")) {
                    json.getAsJsonObject("topCounts")
                        .entrySet().forEach(entry -> topCounts.put(UUID.fromString(entry.getKey()), Math.max(MIN_TOP_COUNT, Math.min(MAX_TOP_COUNT, entry.getValue().getAsInt()))));
                }

                if (json.has("disabledSlots")) {
                    json.getAsJsonArray("disabledSlots")
                        .forEach(element -> disabledSlots.add(element.getAsString()));
                }

                if (json.has("pinnedNames")) {
                    json.getAsJsonArray("pinnedNames")
                        .forEach(element -> pinnedNames.add(element.getAsString()));
                }

                // Reached only after every field is read, so the first tick resends everything
                // with the loaded settings.
                this.dirty = true;
                this.forceRefresh = true;
            }
        } catch (Exception e) {
            MyRankMod.LOGGER.warn("Failed to load myrank.json, starting with defaults", e);
        }
    }

    private void refresh(MinecraftServer server) {
        this.refresh(server, true);
    }

    /**
     * Sorts each online player into one of three cases: nothing to mirror (ranked sidebar torn
     * down), a disabled slot (real objective restored), or a group keyed by the objective they
     * see. Only the grouped players are ranked, with one ranking per objective and not per player.
     */
    private void refresh(MinecraftServer server, boolean force) {
        List<class_3222> players = server.method_3760().method_14571();
        Set<UUID> onlineIds = new HashSet<>();
        players.forEach(player -> onlineIds.add(player.method_5667()));
        viewers.keySet().retainAll(onlineIds);
        // Viewer states and MyRankTranslator.retainPlayers get the same online set, so entries for
        // players who left are pruned from both together.
        MyRankTranslator.retainPlayers(onlineIds);
        Map<class_266, List<class_3222>> groups = new LinkedHashMap<>();
        Map<UUID, ResolvedDisplay> resolvedByPlayer = new HashMap<>();
        // Each online player's assignment key (slot and objective), compared by the
        // snapshot to notice display changes.
        Map<UUID, String> assignments = new HashMap<>();

        for (class_3222 player : players) {
            ResolvedDisplay resolved = resolveDisplay(server, player);

            if (resolved == null) {
                // The empty key and the vanilla: prefix keep these cases apart in the snapshot, so
                // moving between them counts as a change.
                assignments.put(player.method_5667(), "");
                this.teardown(player);
                continue;
            }

            if (!this.isSlotEnabled(resolved.slotName())) {
                assignments.put(player.method_5667(), "vanilla:" + resolved.assignmentKey());
                this.restoreVanilla(player, resolved);
                continue;
            }

            assignments.put(player.method_5667(), resolved.assignmentKey());
            resolvedByPlayer.put(player.method_5667(), resolved);
            groups.computeIfAbsent(resolved.objective, k -> new ArrayList<>()).add(player);
        }

        // With nobody on the ranked sidebar the snapshot is dropped, so the next refresh that has
        // viewers is never skipped.
        if (groups.isEmpty()) {
            lastSnapshot = null;
            return;
        }

        // Keyed by objective name, the same name the snapshot compares, in the order groups were
        // first seen.
        Map<String, Board> boards = new LinkedHashMap<>();

        for (class_266 objective : groups.keySet()) {
            MyRankRanking ranking = MyRankRanking.collect(server, objective, pinnedNames);
            boards.put(objective.method_1113(), new Board(objective.method_1114().getString(), ranking.ranked, ranking.pinned));
        }

        // An unforced refresh is skipped only if mode, online players, top counts, every slot
        // assignment and every board's title and ranked and pinned entries all equal the last
        // snapshot.
        if (!force && lastSnapshot != null && lastSnapshot.matches(rankingMode, onlineIds, topCounts, assignments, boards)) {
            return;
        }

        lastSnapshot = new Snapshot(rankingMode, onlineIds, topCounts, assignments, boards);

        for (Map.Entry<class_266, List<class_3222>> group : groups.entrySet()) {
            class_266 objective = group.getKey();
            Board board = boards.get(objective.method_1113());
            // Ranks and the owner index are computed once per objective and shared by all of its
            // viewers.
            int[] ranks = MyRankRanking.computeRanks(board.sorted, rankingMode);
            Map<String, Integer> ownerIndex = MyRankRanking.indexByOwner(board.sorted);

            for (class_3222 player : group.getValue()) {
                this.sendSidebar(player, resolvedByPlayer.get(player.method_5667()), board, ranks, ownerIndex);
            }
        }
    }

    public String getDisplayedObjectiveName(class_3222 viewer, MinecraftServer server) {
        class_266 objective = resolveObjective(viewer, server);
        return objective != null ? objective.method_1113() : null;
    }

    /**
     * Ranks are computed fresh on each call. An owner with no ranked entry gets rank -1 and score
     * 0, with total still the ranked count. Null means there is no objective to rank.
     */
    public RankInfo queryRank(String ownerName, class_3222 viewer, MinecraftServer server) {
        class_266 objective = resolveObjective(viewer, server);

        if (objective == null) {
            return null;
        }

        List<Entry> sorted = MyRankRanking.collect(server, objective, pinnedNames).ranked;
        int[] ranks = MyRankRanking.computeRanks(sorted, rankingMode);

        for (int i = 0; i < sorted.size(); ++i) {
            if (sorted.get(i).owner.equals(ownerName)) {
                return new RankInfo(objective.method_1113(), ranks[i], sorted.get(i).score, sorted.size());
            }
        }

        return new RankInfo(objective.method_1113(), -1, 0, sorted.size());
    }

    /**
     * Entries come in ranked order, each paired with its computed rank; null when there is no
     * objective, whereas getOwnerNames returns an empty list in that case.
     */
    public List<BoardEntry> getEntries(class_3222 viewer, MinecraftServer server) {
        class_266 objective = resolveObjective(viewer, server);

        if (objective == null) {
            return null;
        }

        List<Entry> sorted = MyRankRanking.collect(server, objective, pinnedNames).ranked;
        int[] ranks = MyRankRanking.computeRanks(sorted, rankingMode);
        List<BoardEntry> entries = new ArrayList<>(sorted.size());

        for (int i = 0; i < sorted.size(); ++i) {
            entries.add(new BoardEntry(ranks[i], sorted.get(i).owner, sorted.get(i).score));
        }

        return entries;
    }

    public List<String> getOwnerNames(class_3222 viewer, MinecraftServer server) {
        List<String> names = new ArrayList<>();
        class_266 objective = resolveObjective(viewer, server);

        if (objective != null) {
            for (Entry entry : MyRankRanking.collect(server, objective, pinnedNames).ranked) {
                names.add(entry.owner);
            }
        }

        return names;
    }

    /**
     * Diffs against the viewer's ViewerState: an objective add on the first send, an update when
     * the title changes, a reset for each line whose text is gone, and a set only for new or
     * changed lines. The stored lines are then replaced, so the next call diffs against this one.
     */
    private void sendSidebar(class_3222 player, ResolvedDisplay resolved, Board board, int[] ranks, Map<String, Integer> ownerIndex) {
        Map<String, Line> lines = buildLines(player, board.sorted, board.pinned, ranks, this.getTopCount(player), ownerIndex);
        ViewerState state = viewers.computeIfAbsent(player.method_5667(), k -> new ViewerState());
        String title = resolved.objective.method_1114().getString();
        class_266 fakeObjective = makeFakeObjective(resolved.objective.method_1114());

        if (!title.equals(state.title)) {
            int action = state.title == null ? OBJECTIVE_ADD : OBJECTIVE_UPDATE;
            player.field_13987.method_14364(new class_2751(fakeObjective, action));
            state.title = title;
        }

        // Sent on every call, unlike the title and line packets, which only go out on change.
        sendDisplayPacket(player, fakeObjective, resolved.slot);

        for (String oldEntry : state.lines.keySet()) {
            if (!lines.containsKey(oldEntry)) {
                sendResetScore(player, oldEntry);
            }
        }

        lines.forEach((line, info) -> {
            // Record equality compares sort key, value and the pinned flag, so a pinned line whose
            // sort key shifts is sent again.
            if (!Objects.equals(state.lines.get(line), info)) {
                sendSetScore(player, line, info);
            }
        });
        state.lines.clear();
        state.lines.putAll(lines);
    }

    /**
     * Only acts for players who had the ranked sidebar. Removal goes by the fixed objective name,
     * so the title passed is empty.
     */
    private void teardown(class_3222 player) {
        ViewerState state = viewers.remove(player.method_5667());

        if (state == null) {
            return;
        }

        player.field_13987.method_14364(new class_2751(
            makeFakeObjective(MyRankTexts.literal("")),
            OBJECTIVE_REMOVE
        ));
    }

    /**
     * Does the same removal as teardown, then shows the player's real objective in the slot again.
     * A player never shown the ranked sidebar is left alone.
     */
    private void restoreVanilla(class_3222 player, ResolvedDisplay resolved) {
        ViewerState state = viewers.remove(player.method_5667());

        if (state == null) {
            return;
        }

        player.field_13987.method_14364(new class_2751(
            makeFakeObjective(MyRankTexts.literal("")),
            OBJECTIVE_REMOVE
        ));
        sendDisplayPacket(player, resolved.objective, resolved.slot);
    }

    private record ResolvedDisplay(class_266 objective, class_8646 slot) {
        /**
         * Combines slot name and objective name, for example sidebar:kills, so a change of either
         * counts as a new assignment.
         */
        String assignmentKey() {
            return slot.method_15434() + ":" + objective.method_1113();
        }

        String slotName() {
            return slot.method_15434();
        }
    }

    // value is the real score shown for pinned lines; score is the sidebar sort key.
    private record Line(int score, int value, boolean pinned) {
    }

    /**
     * One objective's content, compared between refreshes by title and by each entry's owner and
     * score in order.
     */
    private record Board(String title, List<Entry> sorted, List<Entry> pinned) {
        boolean matches(Board other) {
            return title.equals(other.title) && entriesMatch(sorted, other.sorted) && entriesMatch(pinned, other.pinned);
        }

        /**
         * Sizes are checked first, then entries position by position, so a swap of two owners
         * counts as a change.
         */
        private static boolean entriesMatch(List<Entry> mine, List<Entry> theirs) {
            if (mine.size() != theirs.size()) {
                return false;
            }

            for (int i = 0; i < mine.size(); ++i) {
                if (mine.get(i).score != theirs.get(i).score || !mine.get(i).owner.equals(theirs.get(i).owner)) {
                    return false;
                }
            }

            return true;
        }
    }

    private record Snapshot(
        RankingMode mode,
        Set<UUID> onlineIds,
        Map<UUID, Integer> topCounts,
        Map<UUID, String> assignments,
        Map<String, Board> boards
    ) {
        /**
         * The topCounts argument is the live field that setters change later, so it is copied
         * along with the online set; assignments and boards are built new in each refresh and are
         * kept as given.
         */
        Snapshot(RankingMode mode, Set<UUID> onlineIds, Map<UUID, Integer> topCounts, Map<UUID, String> assignments, Map<String, Board> boards) {
            this.mode = mode;
            this.onlineIds = new HashSet<>(onlineIds);
            this.topCounts = new HashMap<>(topCounts);
            this.assignments = assignments;
            this.boards = boards;
        }

        /**
         * Whole-set and whole-map checks run first. The equal key sets checked there mean
         * this.boards.get below always finds a board.
         */
        boolean matches(RankingMode mode, Set<UUID> onlineIds, Map<UUID, Integer> topCounts, Map<UUID, String> assignments, Map<String, Board> boards) {
            if (this.mode != mode
                || !this.onlineIds.equals(onlineIds)
                || !this.topCounts.equals(topCounts)
                || !this.assignments.equals(assignments)
                || !this.boards.keySet().equals(boards.keySet())) {
                return false;
            }

            for (Map.Entry<String, Board> entry : boards.entrySet()) {
                if (!this.boards.get(entry.getKey()).matches(entry.getValue())) {
                    return false;
                }
            }

            return true;
        }
    }

    /**
     * What one viewer was last sent; a null title means the next send must add the objective
     * before anything else.
     */
    private static class ViewerState {
        final Map<String, Line> lines = new HashMap<>();
        String title = null;
    }

    /**
     * Returned by queryRank; rank -1 marks an owner with no ranked entry.
     */
    public static class RankInfo {
        public final String objectiveName;
        public final int rank;
        public final int score;
        public final int total;

        RankInfo(String objectiveName, int rank, int score, int total) {
            this.objectiveName = objectiveName;
            this.rank = rank;
            this.score = score;
            this.total = total;
        }
    }

    /**
     * One row of getEntries, carrying the computed rank, the owner name and the score.
     */
    public static class BoardEntry {
        public final int rank;
        public final String owner;
        public final int score;

        BoardEntry(int rank, String owner, int score) {
            this.rank = rank;
            this.owner = owner;
            this.score = score;
        }
    }
}
