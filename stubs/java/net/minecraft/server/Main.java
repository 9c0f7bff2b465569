// Stand-in for the Minecraft dedicated server's start: loads the mods, makes the server on a world folder,
// ticks it 20 times a second and runs the console lines between ticks. Game clients are stood in by the
// console lines join, as, complete and sidebar.
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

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
import net.minecraft.class_3244;
import net.minecraft.class_5250;
import net.minecraft.class_8646;
import net.minecraft.class_8791;
import net.minecraft.class_8792;
import net.minecraft.class_9021;

public class Main {
    private final MinecraftServer server;
    private final class_2170 commands = new class_2170();
    private final class_2168 console;
    private final Set<String> ops = new HashSet<>();

    private Main(MinecraftServer server) {
        this.server = server;
        this.console = new class_2168(server, null, "Server", 4,
                (text, error) -> System.out.println((error ? "[error] " : "") + render(text)));
    }

    public static void main(String[] args) throws Exception {
        FabricLoader.getInstance().getEntrypoints("main", ModInitializer.class).forEach(ModInitializer::onInitialize);
        Main main = new Main(new MinecraftServer(Files.createDirectories(Path.of(args.length > 0 ? args[0] : "world"))));
        ScheduledExecutorService serverThread = Executors.newSingleThreadScheduledExecutor();
        serverThread.scheduleAtFixedRate(() -> {
            try {
                main.server.method_3748(() -> true);
            } catch (RuntimeException e) {
                e.printStackTrace(); // a failed tick would otherwise end the ticking silently
            }
        }, 0, 50, TimeUnit.MILLISECONDS);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.strip().equals("stop"); ) {
            String typed = line.stripLeading();
            if (typed.isEmpty()) {
                continue;
            }
            try {
                serverThread.submit(() -> main.handle(typed)).get();
            } catch (ExecutionException e) {
                System.out.println("[error] " + e.getCause());
            }
            serverThread.schedule(() -> { }, 50, TimeUnit.MILLISECONDS).get(); // a tick passes before the next line
        }
        System.out.println("Stopping the server");
        serverThread.shutdownNow();
    }

    private void handle(String line) {
        String[] words = line.split(" ");
        String[] parts = line.split(" ", 3);
        class_2995 scoreboard = server.method_3845();
        // In the game, scoreboard and team are commands in the same tree, checked for permission
        // and answering with translated texts; here they are matched by hand and print fixed
        // English lines.
        switch (line.startsWith("scoreboard ") || line.startsWith("team ") ? words[0] + " " + words[1] : words[0]) {
            case "join" -> join(words[1], words.length > 2 ? words[2] : "en_us");
            case "as" -> commands.execute(sourceOf(player(words[1])), parts[2]);
            case "complete" -> System.out.println(String.join("  ", commands.getDispatcher().getCompletionSuggestions(
                    parts.length > 2 ? parts[2].replaceFirst("^/", "") : "", sourceOf(player(words[1]))).getList()));
            case "sidebar" -> sidebar(player(words[1]).field_13987).forEach(System.out::println);
            case "op" -> {
                ops.add(words[1]);
                System.out.println("Made " + words[1] + " a server operator");
            }
            case "scoreboard objectives" -> {
                // Only the dummy criterion is accepted here, and titleOf reads just a plain string
                // or an object's text field, where the game takes any text component.
                if (words[2].equals("add") && words[4].equals("dummy")) {
                    String title = words.length > 5 ? titleOf(line.split(" ", 6)[5]) : words[3];
                    known(scoreboard.addObjective(words[3], class_2561.method_43470(title)), "An objective already exists by the name", words[3]);
                    System.out.println("Created new objective [" + title + "]");
                } else if (words[2].equals("setdisplay")) {
                    class_266 objective = words.length > 4 ? objective(words[4]) : null;
                    scoreboard.setDisplay(known(class_8646.byName(words[3]), "Unknown display slot", words[3]), objective);
                    System.out.println(objective == null ? "Cleared objective display slot " + words[3]
                            : "Set display slot " + words[3] + " to show objective " + words[4]);
                } else {
                    throw new IllegalArgumentException("Unknown or incomplete command: " + line);
                }
            }
            case "scoreboard players" -> {
                // Any scoreboard players line sets the score: the subcommand word is never read,
                // so add or remove set the number rather than change it.
                scoreboard.setScore(words[3], objective(words[4]), Integer.parseInt(words[5]));
                System.out.println("Set [" + words[4] + "] for " + words[3] + " to " + words[5]);
            }
            case "team add" -> {
                known(scoreboard.addTeam(words[2]), "A team already exists by the name", words[2]);
                System.out.println("Created team " + words[2]);
            }
            case "team modify" -> {
                // Likewise the option word is not read, so every team modify line reads its value
                // as a color.
                scoreboard.setTeamColor(team(words[2]), class_124.valueOf(words[4].toUpperCase(Locale.ROOT)));
                System.out.println("Updated the color for team " + words[2]);
            }
            case "team join" -> {
                scoreboard.joinTeam(words[3], team(words[2]));
                System.out.println("Added " + words[3] + " to team " + words[2]);
            }
            default -> commands.execute(console, line);
        }
    }

    private void join(String name, String language) {
        class_3222 player = new class_3222(server, name,
                UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
        player.field_13987.onMessage = message -> System.out.println(name + (message.error() ? " [error]: " : ": ")
                + render(message.text()));
        player.method_14213(new class_8791(language));
        server.method_3760().method_14570(new class_2535(), player, new class_8792());
        System.out.println(name + " joined the game");
    }

    private class_2168 sourceOf(class_3222 player) {
        return new class_2168(server, player, player.method_5820(), ops.contains(player.method_5820()) ? 4 : 0,
                player.field_13987::receive);
    }

    private class_3222 player(String name) {
        return known(server.method_3760().method_14571().stream().filter(player -> player.method_5820().equals(name))
                .findFirst().orElse(null), "No player online named", name);
    }

    private class_266 objective(String name) {
        return known(server.method_3845().getObjective(name), "Unknown scoreboard objective", name);
    }

    private class_268 team(String name) {
        return known(server.method_3845().getTeam(name), "Unknown team", name);
    }

    private static <T> T known(T value, String problem, String name) {
        if (value == null) {
            throw new IllegalArgumentException(problem + " '" + name + "'");
        }
        return value;
    }

    // A title as the game takes it: a JSON text, a string or {"text": ...}.
    private static String titleOf(String json) {
        JsonElement title = JsonParser.parseString(json);
        return title.isJsonObject() ? title.getAsJsonObject().get("text").getAsString() : title.getAsString();
    }

    // A text as a client shows it, each part that runs a command when clicked followed by that command.
    public static String render(class_2561 text) {
        class_5250 mutable = (class_5250) text;
        StringBuilder builder = new StringBuilder(mutable.text);
        if (mutable.style.clickEvent() != null) {
            builder.append(" [").append(mutable.style.clickEvent().value()).append("]");
        }
        mutable.siblings.forEach(sibling -> builder.append(render(sibling)));
        return builder.toString();
    }

    /** What the client shows in each sidebar slot it has an objective in: the title, then the rows. */
    public static List<String> sidebar(class_3244 client) {
        List<String> lines = new ArrayList<>();
        client.displaySlots.forEach((slot, name) -> {
            if (slot.startsWith("sidebar") && client.objectives.containsKey(name)) {
                lines.add(slot + ": " + client.objectives.get(name).method_1114().getString());
                // The game's sidebar shows one slot, the team-color one for the viewer's team when
                // set, and at most 15 rows with ties ignoring case; this lists every sidebar slot,
                // all rows, ties by exact order.
                client.scores.getOrDefault(name, Map.of()).values().stream()
                        .sorted(Comparator.comparingInt(class_2757::score).reversed().thenComparing(class_2757::holder))
                        .forEach(row -> lines.add("  " + row.holder() + "  " + row.numberFormat()
                                .map(format -> ((class_9021) format).text().getString())
                                .orElse(String.valueOf(row.score()))));
            }
        });
        return lines;
    }
}
