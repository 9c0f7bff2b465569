/*
 * Persists ranking settings as one pretty-printed JSON object in myrank.json, resolved inside the
 * directory the server returns for its class_5218 constant. save serializes the mode name,
 * per-UUID counts, disabled slot names and pinned names, replacing any earlier file. load reads
 * the same four keys back into a PersistData, treating each key as optional. A missing or empty
 * file yields defaults with fresh mutable collections. Any I/O or parse failure surfaces as an
 * unchecked RuntimeException.
 */
package me.meldario.myrank.core;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import me.meldario.myrank.MyRankManager;

import net.minecraft.class_5218;
import net.minecraft.server.MinecraftServer;

/** Saves and loads the {@code myrank.json} data file. */
public class MyRankPersist {
    /**
     * One shared instance serves both directions; pretty printing only affects the written layout.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    public static Path getSaveFile(MinecraftServer server) {
        return server.method_27050(class_5218.field_24188).resolve("myrank.json");
    }

    /** Writes everything to {@code myrank.json}, overwriting any previous content. */
    public static void save(MinecraftServer server, String rankingModeName, Map<UUID, Integer> topCounts,
            Set<String> disabledSlots, Set<String> pinnedNames) {
        JsonObject json = new JsonObject();
        json.addProperty("mode", rankingModeName);

        JsonObject topCountsJson = new JsonObject();
        // UUIDs become string keys here; load turns them back with UUID.fromString, so keys must
        // stay in canonical UUID form.
        topCounts.forEach((uuid, count) -> topCountsJson.addProperty(uuid.toString(), count));
        json.add("topCounts", topCountsJson);

        JsonArray disabledSlotsJson = new JsonArray();
        disabledSlots.forEach(disabledSlotsJson::add);
        json.add("disabledSlots", disabledSlotsJson);

        JsonArray pinnedNamesJson = new JsonArray();
        pinnedNames.forEach(pinnedNamesJson::add);
        json.add("pinnedNames", pinnedNamesJson);

        // The default open options create the file or truncate an existing one, and text is
        // written as UTF-8.
        try (Writer writer = Files.newBufferedWriter(getSaveFile(server))) {
            GSON.toJson(json, writer);
        } catch (Exception e) {
            // Checked I/O errors are wrapped so callers need no throws clause.
            throw new RuntimeException("Failed to save myrank.json", e);
        }
    }

    public static PersistData load(MinecraftServer server) {
        Path file = getSaveFile(server);
        if (!Files.exists(file)) {
            // Each call gets new collections, so callers may mutate the result freely.
            return new PersistData("competition", new HashMap<>(), new HashSet<>(), new LinkedHashSet<>());
        }
        try (Reader reader = Files.newBufferedReader(file)) {
            JsonObject json = GSON.fromJson(reader, JsonObject.class);
            // Gson returns null for an empty document, which is treated like a missing file.
            if (json == null) {
                return new PersistData("competition", new HashMap<>(), new HashSet<>(), new LinkedHashSet<>());
            }

            String mode = "competition";
            if (json.has("mode")) {
                // Uppercasing with Locale.ROOT keeps the conversion independent of the system
                // locale, so a stored "dense" becomes "DENSE".
                mode = json.get("mode").getAsString().toUpperCase(Locale.ROOT);
            }

            HashMap<UUID, Integer> topCounts = new HashMap<>();
            if (json.has("topCounts")) {
                // Each count is clamped into the MIN_TOP_COUNT to MAX_TOP_COUNT range, so an
                // out-of-range value is stored as the nearer bound; a malformed UUID key aborts
                // the whole load.
                json.getAsJsonObject("topCounts").entrySet().forEach(
                        entry -> topCounts.put(UUID.fromString(entry.getKey()),
                                Math.max(MyRankManager.MIN_TOP_COUNT, Math.min(MyRankManager.MAX_TOP_COUNT, entry.getValue().getAsInt()))));
            }

            HashSet<String> disabledSlots = new HashSet<>();
            if (json.has("disabledSlots")) {
                // Repeated slot names collapse into one entry.
                json.getAsJsonArray("disabledSlots").forEach(element -> disabledSlots.add(element.getAsString()));
            }

            // LinkedHashSet keeps pinned names in their saved order.
            LinkedHashSet<String> pinnedNames = new LinkedHashSet<>();
            if (json.has("pinnedNames")) {
                json.getAsJsonArray("pinnedNames").forEach(element -> pinnedNames.add(element.getAsString()));
            }

            return new PersistData(mode, topCounts, disabledSlots, pinnedNames);
        } catch (Exception e) {
            // Wrong JSON types and bad UUIDs end up here as well as read errors.
            throw new RuntimeException("Failed to load myrank.json", e);
        }
    }

    /** Simple POJO for holding state loaded from disk. */
    public static class PersistData {
        /**
         * These fields hold the very collections load built, with no defensive copies.
         */
        public final String mode;
        public final Map<UUID, Integer> topCounts;
        public final Set<String> disabledSlots;
        public final Set<String> pinnedNames;

        public PersistData(String mode, Map<UUID, Integer> topCounts, Set<String> disabledSlots,
                Set<String> pinnedNames) {
            this.mode = mode;
            this.topCounts = topCounts;
            this.disabledSlots = disabledSlots;
            this.pinnedNames = pinnedNames;
        }
    }
}
