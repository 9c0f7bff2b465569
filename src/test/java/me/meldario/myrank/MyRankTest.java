/*
 * Exercises MyRank end to end on a running server: each test gets a new server over a temporary
 * world folder with an objective named kills, and one tick lets the mod attach and load
 * myrank.json from that folder. Helpers put kills on the sidebar with scores, join named players
 * with a language, run commands or ask for Tab suggestions as the console or as a player at a
 * given permission level, and read back both the sidebar rows a player's connection received and
 * the saved file. Command output reaches the shared said list through each source's callback, and
 * run() clears that list first. Board changes made after a join reach players only after tick(),
 * while MyRank's own commands update sidebars at once. Calling restart() inside a test reopens the
 * same folder, which is how saved settings are checked.
 */
package me.meldario.myrank;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import me.meldario.myrank.core.MyRankRanking.RankingMode;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_124;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2535;
import net.minecraft.class_2561;
import net.minecraft.class_266;
import net.minecraft.class_268;
import net.minecraft.class_2757;
import net.minecraft.class_2995;
import net.minecraft.class_3222;
import net.minecraft.class_8646;
import net.minecraft.class_8791;
import net.minecraft.class_8792;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The jobs of MyRank, run through the server the way the stand-in start joins it. */
class MyRankTest {
    /**
     * JUnit makes a new empty folder per test; it serves as the world folder, and myrank.json is
     * read from and written to its root.
     */
    @TempDir
    Path world;
    private final class_2170 commands = new class_2170(); // CommandsMixin registers /myrank here
    /**
     * Rendered lines sent back to any command source, with errors prefixed "error: "; run()
     * empties it first so its result holds only that command's output.
     */
    private final List<String> said = new ArrayList<>();
    /**
     * Replaced by restart(), together with board and kills, so these always belong to the current
     * server.
     */
    private MinecraftServer server;
    private class_2995 board;
    private class_266 kills;

    @BeforeEach
    void restart() {
        // The world folder survives within a test, so a second restart() starts a new server that
        // reads back whatever the first one saved.
        server = new MinecraftServer(world);
        board = server.method_3845();
        // Created but not displayed, so MyRank starts out disabled until show() puts it on the
        // sidebar.
        kills = board.addObjective("kills", class_2561.method_43470("Kills"));
        tick(); // MyRank attaches to the server and reads myrank.json
    }

    /**
     * Runs the server once with a supplier that always answers true; scores or displays changed
     * after a join show on players' sidebars only after this call.
     */
    private void tick() {
        server.method_3748(() -> true);
    }

    /**
     * Takes alternating holder and score pairs: show("Alice", 10, "Bob", 8) sets Alice at i = 0
     * and Bob at i = 2. An odd count fails on the last pair with an index error, and a wrong type
     * fails its cast. With no arguments it only displays kills, which is enough to turn MyRank on
     * with nobody ranked.
     */
    private void show(Object... holdersAndScores) {
        board.setDisplay(class_8646.field_45157, kills);
        for (int i = 0; i < holdersAndScores.length; i += 2) {
            board.setScore((String) holdersAndScores[i], kills, (Integer) holdersAndScores[i + 1]);
        }
    }

    private class_3222 join(String name, String language) {
        // The UUID comes only from the name bytes, so a player who rejoins under the same name, or
        // after a restart, gets the same UUID and with it their saved top count.
        class_3222 player = new class_3222(server, name, UUID.nameUUIDFromBytes(name.getBytes()));
        player.method_14213(new class_8791(language));
        server.method_3760().method_14570(new class_2535(), player, new class_8792());
        // Lets MyRank send its sidebar to the new player before the test reads it.
        tick();
        return player;
    }

    private class_2168 source(class_3222 player, int level) {
        // A null player stands for the console, named Server; level is the permission level the
        // command tree checks.
        return new class_2168(server, player, player == null ? "Server" : player.method_5820(), level,
                (text, error) -> said.add((error ? "error: " : "") + Main.render(text)));
    }

    /**
     * A leading slash is optional, as the status test shows by running both "/myrank" and
     * "myrank"; a command that fails to parse comes back as an error line rather than as an
     * exception.
     */
    private String run(class_3222 player, int level, String command) {
        said.clear();
        commands.execute(source(player, level), command);
        return String.join("\n", said);
    }

    /**
     * Only branches the source may use are offered, so results depend on the level passed.
     */
    private List<String> suggest(class_3222 player, int level, String typed) {
        return commands.getDispatcher().getCompletionSuggestions(typed, source(player, level)).getList();
    }

    /**
     * Each slot yields a "slot: title" header line followed by one indented line per row, holder
     * then score.
     */
    private static List<String> sidebar(class_3222 player) {
        return Main.sidebar(player.field_13987);
    }

    /**
     * Whitespace is stripped so checks can match JSON fragments however the file is laid out; it
     * throws if nothing has been saved yet.
     */
    private String saved() throws IOException {
        return Files.readString(world.resolve("myrank.json")).replaceAll("\\s", "");
    }

    @Test
    void loadingTheModReadsItsNameAndVersion() {
        // Runs each registered main entrypoint before the name and version are read.
        FabricLoader.getInstance().getEntrypoints("main", ModInitializer.class).forEach(ModInitializer::onInitialize);
        assertEquals("MyRank v1.0.0", MyRankMod.MOD_NAME + " v" + MyRankMod.MOD_VERSION);
    }

    @Test
    void statusNamesTheRankedObjectiveOrSaysDisabled() {
        // With nothing on the sidebar MyRank reports itself disabled yet still names its default
        // mode, competition.
        assertEquals("MyRank is disabled: no objective is on your sidebar (mode: competition).\n"
                + "Show one with /scoreboard objectives setdisplay sidebar <objective>.", run(null, 0, "/myrank"));
        show();
        assertEquals("MyRank ranks objective kills on your sidebar (mode: competition).", run(null, 0, "myrank"));
    }

    @Test
    void modeDecidesHowTiesShareARankAndIsSaved() throws IOException {
        // In competition mode the tie at 8 gives 1, 2, 2, 4, so Dan, one place after two players
        // sharing #2, is #4.
        show("Alice", 10, "Bob", 8, "Carl", 8, "Dan", 5);
        class_3222 alice = join("Alice", "en_us");
        assertEquals(List.of("sidebar: Kills", "  §6#1 §aAlice  10", "  §e#2 §fBob  8", "  §e#2 §fCarl  8",
                "  §7#4 §fDan  5"), sidebar(alice));
        assertEquals("Ranking mode set to dense (ties share a rank: 1, 2, 2, 3).", run(null, 4, "/myrank mode dense"));
        // Index 4 is Dan's row after the header; dense numbering 1, 2, 2, 3 makes him #3, and no
        // tick was needed for the change to show.
        assertEquals("  §c#3 §fDan  5", sidebar(alice).get(4));
        assertTrue(saved().contains("\"mode\":\"dense\""));
    }

    @Test
    void aSlotTurnedOffShowsTheRealObjectiveAgain() throws IOException {
        show("Alice", 3);
        class_3222 alice = join("Alice", "en_us");
        // MyRank's own objective, not kills, now fills the player's sidebar slot.
        assertEquals("myrank_sidebar", alice.field_13987.displaySlots.get("sidebar"));
        assertEquals("MyRank no longer takes over slot sidebar.", run(null, 4, "myrank display sidebar off"));
        // Switching the slot off puts back kills with its plain rows, again without a tick.
        assertEquals(List.of("sidebar: Kills", "  Alice  3"), sidebar(alice));
        assertTrue(saved().contains("\"disabledSlots\":[\"sidebar\"]"));
        run(null, 4, "myrank display sidebar on");
        assertEquals(List.of("sidebar: Kills", "  §6#1 §aAlice  3"), sidebar(alice));
        // Only sidebar slots can be toggled; list is refused.
        assertEquals("error: list is not a sidebar slot.", run(null, 4, "myrank display list on"));
    }

    @Test
    void pinnedNamesSitOnTopInOrderWithTheirRealScore() {
        show("Alice", 10, "Bob", 1, "Carl", 5);
        class_3222 alice = join("Alice", "en_us");
        assertEquals("Pinned Bob on top of the sidebar.", run(null, 4, "myrank pin add Bob"));
        run(null, 4, "myrank pin add Carl");
        // Both pinned rows sit above the ranked rows, with Carl, pinned last, on top; the row text
        // carries each holder's real score, and pinned holders are left out of the ranking, so
        // Alice alone is #1.
        assertEquals(List.of("sidebar: Kills", "  §6Carl  §65", "  §6Bob  §61", "  §6#1 §aAlice  10"), sidebar(alice));
        assertEquals("Pinned names (2):\n - Bob\n - Carl", run(null, 4, "myrank pin list"));
        assertEquals("error: Bob is already pinned.", run(null, 4, "myrank pin add Bob"));
        assertEquals("error: Dan is not pinned.", run(null, 4, "myrank pin remove Dan"));
        // Alice at Integer.MAX_VALUE leaves no room above her, so Bob's row score is held at the
        // maximum rather than overflowing.
        board.setScore("Alice", kills, Integer.MAX_VALUE);
        tick();
        Map<String, class_2757> rows = alice.field_13987.scores.get("myrank_sidebar");
        assertEquals(Integer.MAX_VALUE, rows.get("§6Bob").score()); // sort keys stop at the int maximum
        run(null, 4, "myrank pin remove Bob");
        run(null, 4, "myrank pin remove Carl");
        // Removing both pins leaves the list empty, which gets its own message.
        assertEquals("No names are pinned.", run(null, 4, "myrank pin list"));
    }

    @Test
    void pinSuggestionsQuoteTheNamesThatNeedIt() {
        show("Alice", 1, "Bob Smith", 2);
        // "Bob Smith" has a space and is offered quoted; suggestions sort case-insensitively and a
        // double quote sorts before any letter, so it comes first.
        assertEquals(List.of("\"Bob Smith\"", "Alice"), suggest(null, 4, "myrank pin add "));
        run(null, 4, "myrank pin add \"Bob Smith\"");
        // Only pinned names are offered for remove, and an opening quote in the typed text still
        // matches the quoted name.
        assertEquals(List.of("\"Bob Smith\""), suggest(null, 4, "myrank pin remove \"B"));
    }

    @Test
    void nonOpsNeitherSeeNorRunTheOpBranches() {
        show();
        class_3222 alice = join("Alice", "en_us");
        // At level 0 only list, query and top are visible; level 2 already sees display, mode and
        // pin.
        assertEquals(List.of("list", "query", "top"), suggest(alice, 0, "myrank "));
        assertEquals(List.of("display", "list", "mode", "pin", "query", "top"), suggest(alice, 2, "myrank "));
        // For a non-op the pin branch is not in the tree at all, so the input fails as bad syntax
        // rather than with a permission message.
        assertTrue(run(alice, 0, "myrank pin add Bob").startsWith("error: Incorrect argument for command"));
    }

    @Test
    void topCountIsPerPlayerAndShowsTheRowsAroundThem() throws IOException {
        // Dave, 20, ranks #4 of five.
        show("A", 50, "B", 40, "C", 30, "Dave", 20, "E", 10);
        class_3222 dave = join("Dave", "en_us");
        assertEquals("Your sidebar now shows the top 1.", run(dave, 0, "myrank top 1"));
        // Top 1 keeps A at #1, skips B at #2 and then shows the rows around Dave: C above him and
        // E below.
        assertEquals(List.of("sidebar: Kills", "  §6#1 §fA  50", "  §c#3 §fC  30", "  §e#4 §aDave  20",
                "  §7#5 §fE  10"), sidebar(dave));
        // The top count is saved under the player's UUID.
        assertTrue(saved().contains("\"" + dave.method_5667() + "\":1"));
        // Counts below 1 are rejected when the command is parsed.
        assertTrue(run(dave, 0, "myrank top 0").startsWith("error: Integer must not be less than 1, found 0"));
        // The console has no sidebar of its own, so top needs a player.
        assertEquals("error: A player is required to run this command here", run(null, 4, "myrank top 3"));
    }

    @Test
    void queryGivesRankAndScoreOrSaysWhy() {
        // Query needs an objective on the sidebar before it can rank anyone.
        assertEquals("error: No objective is displayed on your sidebar.", run(null, 0, "myrank query Bob"));
        show("Alice", 5, "Bob", 3);
        class_3222 alice = join("Alice", "en_us");
        assertEquals("Bob is #2 of 2 in kills with a score of 3.", run(null, 0, "myrank query Bob"));
        // Zoe has no score, so she gets no rank; the count of ranked holders, 2, is still given.
        assertEquals("Zoe has no score in kills (2 ranked).", run(null, 0, "myrank query Zoe"));
        // A player who names nobody is queried about themselves and also gets a link to the full
        // list, rendered here with its command in brackets.
        assertEquals("You are #1 of 2 in kills with a score of 5.\n§7[See the full list] [/myrank list]",
                run(alice, 0, "myrank query"));
        // Matching ignores case, so "b" offers Bob but not Alice.
        assertEquals(List.of("Bob"), suggest(alice, 0, "myrank query b"));
    }

    @Test
    void listPagesTheRankingAndAPagePastTheEndShowsTheLast() {
        show();
        assertEquals("Nobody has a score yet.", run(null, 0, "myrank list"));
        // P1 to P12 score 1 to 12, so P12 is #1 and P2 is #11.
        for (int i = 1; i <= 12; i++) {
            board.setScore("P" + i, kills, i);
        }
        class_3222 p2 = join("P2", "en_us");
        // Page 2 starts at #11, so a page holds ten rows and 12 entries make two pages; page 9 is
        // past the end and shows page 2, where the next link is greyed because there is no page 3.
        assertEquals("Ranking of kills - page 2/2 (12 entries)\n"
                + "§e#11 §aP2§a (you) §7- §b2 [/myrank query P2]\n"
                + "§e#12 §fP1§a §7- §b1 [/myrank query P1]\n"
                + "§e[prev] [/myrank list 1] §72/2 §8[next]", run(p2, 0, "myrank list 9"));
    }

    @Test
    void sidebarLeavesOutHashHoldersFollowsChangesAndGoesWithTheObjective() {
        // A holder whose name starts with # is left out of the ranking even with the higher score.
        show("Alice", 5, "#hidden", 9);
        class_3222 alice = join("Alice", "en_us");
        assertEquals(List.of("sidebar: Kills", "  §6#1 §aAlice  5"), sidebar(alice));
        // Bob's 7 moves him above Alice once a tick has run.
        board.setScore("Bob", kills, 7);
        tick();
        assertEquals(List.of("sidebar: Kills", "  §6#1 §fBob  7", "  §e#2 §aAlice  5"), sidebar(alice));
        // Taking kills off the sidebar removes MyRank's objective from the player too.
        board.setDisplay(class_8646.field_45157, null);
        tick();
        assertFalse(alice.field_13987.objectives.containsKey("myrank_sidebar"));
    }

    @Test
    void anUnchangedBoardIsNotSentAgain() {
        show("Alice", 5);
        class_3222 alice = join("Alice", "en_us");
        // This is the map the player's connection keeps; emptying it shows whether MyRank sends
        // the rows again.
        Map<String, class_2757> rows = alice.field_13987.scores.get("myrank_sidebar");
        rows.clear();
        board.addTeam("blue"); // a scoreboard change that leaves the ranking as it was
        tick();
        // A board change that leaves the ranking as it was sends nothing.
        assertTrue(rows.isEmpty());
        board.setScore("Alice", kills, 6);
        tick();
        // A real score change resends the rows, so the emptied map fills again.
        assertEquals(6, rows.get("§6#1 §aAlice").score());
    }

    @Test
    void aPlayerOnAColoredTeamSeesThatTeamsSlot() {
        show("Alice", 5);
        class_266 deaths = board.addObjective("deaths", class_2561.method_43470("Deaths"));
        board.setScore("Alice", deaths, 2);
        // Deaths goes into the sidebar slot for the red team, which only red team members see.
        board.setDisplay(class_8646.method_52622(class_124.RED), deaths);
        class_268 red = board.addTeam("red");
        board.setTeamColor(red, class_124.RED);
        board.joinTeam("Alice", red);
        class_3222 alice = join("Alice", "en_us");
        // Alice is on red, so MyRank takes over the red team slot with ranked deaths, while kills
        // in the main slot shows its plain rows.
        assertEquals(List.of("sidebar: Kills", "  Alice  5", "sidebar.team.red: Deaths", "  §6#1 §aAlice  2"),
                sidebar(alice));
    }

    @Test
    void aRejoiningPlayerGetsTheSidebarAfresh() {
        show("Alice", 5);
        join("Alice", "en_us");
        // The second join under the same name gets the full ranked sidebar again instead of
        // nothing.
        assertEquals(List.of("sidebar: Kills", "  §6#1 §aAlice  5"), sidebar(join("Alice", "en_us")));
    }

    @Test
    void messagesFollowThePlayersLanguageThenEnglishThenTheKey() {
        show();
        // XX_XX has a message for top but none for list, so list falls back to English.
        class_3222 xavier = join("Xavier", "XX_XX");
        assertEquals("Top 3!", run(xavier, 0, "myrank top 3"));
        assertEquals("Nobody has a score yet.", run(xavier, 0, "myrank list"));
        // A key found in no language comes back as the key itself.
        assertEquals("myrank.missing", MyRankTranslator.tr(xavier, "myrank.missing"));
    }

    @Test
    void settingsAreReadBackAfterARestart() {
        show("A", 3, "B", 2, "C", 1);
        class_3222 alice = join("Alice", "en_us");
        run(null, 4, "myrank mode dense");
        run(null, 4, "myrank pin add C");
        run(null, 4, "myrank display sidebar.team.red off");
        // Alice's UUID comes from her name, so the saved top count applies to her again after the
        // restart.
        run(alice, 0, "myrank top 1");
        restart();
        // The board is new after the restart, so scores and the display must be set up again.
        show("A", 3, "B", 2, "C", 1);
        assertEquals("MyRank ranks objective kills on your sidebar (mode: dense).", run(null, 0, "myrank"));
        // All four settings come back: dense mode, C pinned on top, and Alice's top 1, which with
        // no score of her own leaves only A's row.
        assertEquals(List.of("sidebar: Kills", "  §6C  §61", "  §6#1 §fA  3"), sidebar(join("Alice", "en_us")));
        assertFalse(MyRankManager.getInstance().isSlotEnabled("sidebar.team.red"));
    }

    @Test
    void anUnreadableFileGivesDefaultsAndTopCountsAreClampedOnLoad() throws IOException {
        // A file that cannot be parsed falls back to the defaults rather than failing the start.
        Files.writeString(world.resolve("myrank.json"), "{ not json");
        restart();
        assertEquals(RankingMode.COMPETITION, MyRankManager.getInstance().getRankingMode());
        UUID zed = UUID.nameUUIDFromBytes("Zed".getBytes());
        // Zed's UUID matches the one join("Zed") builds; his saved count of 0 is below the
        // minimum.
        Files.writeString(world.resolve("myrank.json"), "{\"topCounts\": {\"" + zed + "\": 0}}");
        restart();
        show("A", 3, "B", 2);
        // The 0 was raised to 1 on load, so Zed sees only the top row.
        assertEquals(List.of("sidebar: Kills", "  §6#1 §fA  3"), sidebar(join("Zed", "en_us")));
    }
}
