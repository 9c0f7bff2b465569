/*
 * Builds the Brigadier tree for the "myrank" command and turns each subcommand into calls on the
 * shared MyRankManager instance, which holds the ranking mode, sidebar slot settings, pinned names
 * and per-player top counts. The bare command reports status. The mode, display and pin branches
 * are gated by MyRankPermissions with level 2, while top, query and list have no requirement. All
 * reply text goes through tr or trString, so MyRankTranslator picks the wording from a key and the
 * requesting player, or null for a non-player source. Handlers return 0 on failure or an empty
 * result, and otherwise 1, a count or a rank as the command's int result.
 */
package me.meldario.myrank;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import me.meldario.myrank.core.MyRankRanking;

import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2172;
import net.minecraft.class_2239;
import net.minecraft.class_3222;
import net.minecraft.class_5250;
import net.minecraft.class_8646;

public class MyRankCommand {
    /**
     * Rows per /myrank list page; the page count and slice bounds in sendListPage are both derived
     * from it.
     */
    private static final int LIST_PAGE_SIZE = 10;

    /**
     * Each then adds a child node, and only nodes with executes can run, so an incomplete input
     * such as "display <slot>" without on or off is not accepted as a command.
     */
    public static void register(CommandDispatcher<class_2168> dispatcher) {
        dispatcher.register(class_2170.method_9247("myrank")
                .executes(ctx -> {
                    class_2168 src = ctx.getSource();
                    MyRankManager mgr = MyRankManager.getInstance();
                    // A null objective for this requester is read as the feature being off for
                    // them, and it also decides whether the status command returns 1 or 0.
                    String obj = mgr.getDisplayedObjectiveName(playerOrNull(src), src.method_9211());
                    String modeName = mgr.getRankingMode().name().toLowerCase(Locale.ROOT);
                    if (obj != null) {
                        sendSuccess(src, tr(src, "myrank.status.enabled", obj, modeName), false);
                    } else {
                        sendSuccess(src, tr(src, "myrank.status.disabled", modeName), false);
                        sendSuccess(src, tr(src, "myrank.status.hint"), false);
                    }
                    return obj != null ? 1 : 0;
                })
                .then(class_2170.method_9247("mode")
                        .requires(MyRankPermissions.require("myrank.command.mode", 2))
                        .then(class_2170.method_9247("competition")
                                .executes(ctx -> setRankingMode(ctx, MyRankRanking.RankingMode.COMPETITION)))
                        .then(class_2170.method_9247("dense")
                                .executes(ctx -> setRankingMode(ctx, MyRankRanking.RankingMode.DENSE))))
                .then(class_2170.method_9247("display")
                        .requires(MyRankPermissions.require("myrank.command.display", 2))
                        .then(class_2170.method_9244("slot", class_2239.method_9468())
                                .then(class_2170.method_9247("on")
                                        .executes(ctx -> setSlotTakeover(ctx, true)))
                                .then(class_2170.method_9247("off")
                                        .executes(ctx -> setSlotTakeover(ctx, false)))))
                .then(class_2170.method_9247("pin")
                        .requires(MyRankPermissions.require("myrank.command.pin", 2))
                        .then(class_2170.method_9247("add")
                                .then(class_2170.method_9244("name", StringArgumentType.string())
                                        .suggests((ctx, builder) -> class_2172.method_9265(
                                                quotedForSuggestion(MyRankManager.getInstance().getOwnerNames(
                                                        playerOrNull(ctx.getSource()), ctx.getSource().method_9211())),
                                                builder))
                                        .executes(ctx -> setPinned(ctx, true))))
                        .then(class_2170.method_9247("remove")
                                .then(class_2170.method_9244("name", StringArgumentType.string())
                                        .suggests((ctx, builder) -> class_2172.method_9265(
                                                quotedForSuggestion(MyRankManager.getInstance().getPinnedNames()),
                                                builder))
                                        .executes(ctx -> setPinned(ctx, false))))
                        .then(class_2170.method_9247("list")
                                .executes(MyRankCommand::listPinnedNames)))
                .then(class_2170.method_9247("top")
                        .then(class_2170.method_9244("count", IntegerArgumentType.integer(MyRankManager.MIN_TOP_COUNT, MyRankManager.MAX_TOP_COUNT))
                                .executes(ctx -> {
                                    class_2168 src = ctx.getSource();
                                    // The top count is stored against the player object taken from
                                    // the source; the argument type has already limited count to
                                    // MIN_TOP_COUNT through MAX_TOP_COUNT.
                                    class_3222 player = src.method_9207();
                                    int count = IntegerArgumentType.getInteger(ctx, "count");
                                    MyRankManager.getInstance().setTopCount(player, count);
                                    sendSuccess(src, tr(src, "myrank.top.set", count), false);
                                    return count;
                                })))
                .then(class_2170.method_9247("query")
                        .executes(ctx -> {
                            // The bare query looks the caller up by their own name and passes self
                            // as true, so the replies use the self-worded keys.
                            class_3222 player = ctx.getSource().method_9207();
                            return sendRankInfo(ctx, player.method_5820(), true);
                        })
                        .then(class_2170.method_9244("player", StringArgumentType.string())
                                .suggests((ctx, builder) -> class_2172.method_9265(
                                        quotedForSuggestion(MyRankManager.getInstance().getOwnerNames(
                                                playerOrNull(ctx.getSource()), ctx.getSource().method_9211())),
                                        builder))
                                .executes(ctx -> sendRankInfo(ctx,
                                        StringArgumentType.getString(ctx, "player"), false))))
                .then(class_2170.method_9247("list")
                        .executes(ctx -> sendListPage(ctx, 1))
                        .then(class_2170.method_9244("page", IntegerArgumentType.integer(1))
                                .executes(ctx -> sendListPage(ctx, IntegerArgumentType.getInteger(ctx, "page"))))));
    }

    private static int setSlotTakeover(CommandContext<class_2168> ctx, boolean enabled) {
        class_2168 src = ctx.getSource();
        class_8646 slotDisplay = class_2239.method_9465(ctx, "slot");
        String slotName = slotDisplay.method_15434();
        // The slot argument accepts any display slot, but only sidebar slots can be taken over;
        // any other slot is rejected with 0 and nothing is stored.
        if (!MyRankManager.isSidebarSlotName(slotName)) {
            src.method_9213(tr(src, "myrank.display.not_sidebar", slotName));
            return 0;
        }
        MyRankManager.getInstance().setSlotEnabled(slotName, enabled, src.method_9211());
        // State-changing commands pass true to sendSuccess so the change is also broadcast to
        // operators, while read-only replies pass false.
        sendSuccess(src, tr(src, enabled ? "myrank.display.on" : "myrank.display.off", slotName), true);
        return 1;
    }

    /**
     * The manager's add and remove calls return whether the pinned set changed, so pinning a name
     * twice or removing one that is not pinned reports an error and returns 0.
     */
    private static int setPinned(CommandContext<class_2168> ctx, boolean pinned) {
        class_2168 src = ctx.getSource();
        String name = StringArgumentType.getString(ctx, "name");
        MyRankManager mgr = MyRankManager.getInstance();
        if (pinned) {
            if (!mgr.addPinnedName(name, src.method_9211())) {
                src.method_9213(tr(src, "myrank.pin.already", name));
                return 0;
            }
            sendSuccess(src, tr(src, "myrank.pin.added", name), true);
        } else {
            if (!mgr.removePinnedName(name, src.method_9211())) {
                src.method_9213(tr(src, "myrank.pin.not_pinned", name));
                return 0;
            }
            sendSuccess(src, tr(src, "myrank.pin.removed", name), true);
        }
        return 1;
    }

    private static int listPinnedNames(CommandContext<class_2168> ctx) {
        class_2168 src = ctx.getSource();
        Set<String> names = MyRankManager.getInstance().getPinnedNames();
        if (names.isEmpty()) {
            sendSuccess(src, tr(src, "myrank.pin.list_empty"), false);
            return 0;
        }
        sendSuccess(src, tr(src, "myrank.pin.list_header", names.size()), false);
        names.forEach(n -> sendSuccess(src, tr(src, "myrank.pin.list_entry", n), false));
        // The result is the number of pinned names listed, and 0 when none are pinned.
        return names.size();
    }

    /**
     * Builds suggestion text that parses back to the same string when it is picked, by quoting
     * each name only where needed.
     */
    private static List<String> quotedForSuggestion(Collection<String> names) {
        List<String> out = new ArrayList<>(names.size());
        for (String n : names) {
            out.add(quoteIfNeeded(n));
        }
        return out;
    }

    // Wraps the name in escaped quotes when it cannot be parsed as an unquoted string argument.
    private static String quoteIfNeeded(String name) {
        for (int i = 0; i < name.length(); i++) {
            if (!StringReader.isAllowedInUnquotedString(name.charAt(i))) {
                // Backslashes are escaped before quotes; in the other order the backslash added
                // for each quote would itself be doubled. For example, the name a"b becomes
                // "a\"b".
                return "\"" + name.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
            }
        }
        // A name made only of characters allowed in an unquoted string is returned unchanged,
        // including the empty string.
        return name;
    }

    private static int setRankingMode(CommandContext<class_2168> ctx, MyRankRanking.RankingMode mode) {
        class_2168 src = ctx.getSource();
        MyRankManager.getInstance().setRankingMode(mode, src.method_9211());
        // The sample shows how four scores tied in second place are ranked: competition skips the
        // place after a tie (4), while dense continues with the next number (3).
        String example = mode == MyRankRanking.RankingMode.COMPETITION ? "1, 2, 2, 4" : "1, 2, 2, 3";
        sendSuccess(src, tr(src, "myrank.mode.set", mode.name().toLowerCase(Locale.ROOT), example), true);
        return 1;
    }

    private static int sendRankInfo(CommandContext<class_2168> ctx, String name, boolean self) {
        class_2168 src = ctx.getSource();
        MyRankManager.RankInfo info = MyRankManager.getInstance().queryRank(name, playerOrNull(src), src.method_9211());
        // A null RankInfo means the manager has no ranking for this requester, which is reported
        // the same way as in sendListPage.
        if (info == null) {
            src.method_9213(tr(src, "myrank.query.disabled"));
            return 0;
        }
        int rank;
        // A negative rank marks a name without a score; the reply still shows the objective and
        // the total, and the command returns 0.
        if (info.rank < 0) {
            sendSuccess(src, self
                    ? tr(src, "myrank.query.no_score.self", info.objectiveName, info.total)
                    : tr(src, "myrank.query.no_score.other", name, info.objectiveName, info.total), false);
            rank = 0;
        } else {
            sendSuccess(src, self
                    ? tr(src, "myrank.query.result.self", info.rank, info.total, info.objectiveName, info.score)
                    : tr(src, "myrank.query.result.other", name, info.rank, info.total, info.objectiveName, info.score), false);
            rank = info.rank;
        }
        // The clickable shortcut to /myrank list is sent only to player sources.
        if (playerOrNull(src) != null) {
            sendSuccess(src, MyRankTexts.clickRun(
                    "\u00a77" + trString(src, "myrank.query.see_list"),
                    "/myrank list",
                    trString(src, "myrank.query.see_list_hover")), false);
        }
        // The command result is the 1-based rank, or 0 when there is none.
        return rank;
    }

    private static int sendListPage(CommandContext<class_2168> ctx, int page) {
        class_2168 src = ctx.getSource();
        MyRankManager mgr = MyRankManager.getInstance();
        class_3222 requester = playerOrNull(src);
        // The return is null when the feature is off for this requester and empty when the
        // objective has no entries; the two cases get different messages.
        List<MyRankManager.BoardEntry> entries = mgr.getEntries(requester, src.method_9211());
        if (entries == null) {
            src.method_9213(tr(src, "myrank.query.disabled"));
            return 0;
        }
        if (entries.isEmpty()) {
            sendSuccess(src, tr(src, "myrank.list.empty"), false);
            return 0;
        }

        // This is ceiling division: 23 entries give (23 + 9) / 10 = 3 pages.
        int totalPages = (entries.size() + LIST_PAGE_SIZE - 1) / LIST_PAGE_SIZE;
        // Pages past the end are clamped to the last page, so with 23 entries page 5 becomes 3 and
        // shows indices 20 to 22. The lower bound of 1 comes from the argument type and from the
        // default of 1.
        page = Math.min(page, totalPages);
        int start = (page - 1) * LIST_PAGE_SIZE;
        int end = Math.min(start + LIST_PAGE_SIZE, entries.size());

        // Rows are marked as the sender's own by exact name match between the entry owner and this
        // source name.
        String sender = src.method_9214();
        String obj = mgr.getDisplayedObjectiveName(requester, src.method_9211());
        sendSuccess(src, tr(src, "myrank.list.header", obj, page, totalPages, entries.size()), false);
        for (int i = start; i < end; i++) {
            MyRankManager.BoardEntry e = entries.get(i);
            boolean isSender = e.owner.equals(sender);
            String suffix = isSender ? trString(src, "myrank.list.you") : "";
            // Section-sign formatting codes style the rank, name, suffix and score separately; the
            // name style depends on whether the row is the sender's.
            String line = "\u00a7e#" + e.rank + " " + (isSender ? "\u00a7a" : "\u00a7f") + e.owner
                    + "\u00a7a" + suffix + " \u00a77- \u00a7b" + e.score;
            sendSuccess(src, MyRankTexts.clickRun(
                    line,
                    "/myrank query " + quoteIfNeeded(e.owner),
                    trString(src, "myrank.list.hover_query", e.owner)), false);
        }
        if (totalPages > 1) {
            sendSuccess(src, buildPageFooter(src, page, totalPages), false);
        }
        // The result is the total number of entries across all pages, not the number of rows
        // shown.
        return entries.size();
    }

    /**
     * Builds "[prev] page/total [next]", with each arrow clickable only when that page exists.
     */
    private static class_5250 buildPageFooter(class_2168 src, int page, int totalPages) {
        String prevLabel = "[" + trString(src, "myrank.list.prev") + "]";
        String nextLabel = "[" + trString(src, "myrank.list.next") + "]";
        class_5250 footer = MyRankTexts.literal("");
        // On page 1 the previous label is plain text with a different formatting code and has no
        // click action.
        if (page > 1) {
            footer.method_10852(MyRankTexts.clickRun(
                    "\u00a7e" + prevLabel,
                    "/myrank list " + (page - 1),
                    trString(src, "myrank.list.hover_page", page - 1)));
        } else {
            footer.method_10852(MyRankTexts.literal("\u00a78" + prevLabel));
        }
        footer.method_10852(MyRankTexts.literal(" \u00a77" + page + "/" + totalPages + " "));
        // On the last page the next label is likewise shown as plain text with no click action.
        if (page < totalPages) {
            footer.method_10852(MyRankTexts.clickRun(
                    "\u00a7e" + nextLabel,
                    "/myrank list " + (page + 1),
                    trString(src, "myrank.list.hover_page", page + 1)));
        } else {
            footer.method_10852(MyRankTexts.literal("\u00a78" + nextLabel));
        }
        return footer;
    }

    private static class_3222 playerOrNull(class_2168 src) {
        // Returns null when the source's entity is not a class_3222; callers pass that null on to
        // the manager and the translator.
        return src.method_9228() instanceof class_3222 p ? p : null;
    }

    private static String trString(class_2168 src, String key, Object... args) {
        // Translation uses the requesting player when there is one, so each source gets text
        // chosen for it.
        return MyRankTranslator.tr(playerOrNull(src), key, args);
    }

    private static class_5250 tr(class_2168 src, String key, Object... args) {
        return MyRankTexts.literal(trString(src, key, args));
    }

    private static void sendSuccess(class_2168 src, class_5250 text, boolean broadcastToOps) {
        // The supplier returns the text that has already been built.
        src.method_9226(() -> text, broadcastToOps);
    }
}
