/*
 * Picks chat text for each player: a language code stored per player UUID selects a JSON resource
 * bundle under assets/myrank/lang, which is read once and cached, and the template found there is
 * filled in with String.format. setPlayerLanguage writes the language map, retainPlayers prunes
 * it, and tr reads both maps. Both maps are concurrent, so these calls may come from different
 * threads. A lookup falls back from the player's language to en_us, then to the key itself.
 */
package me.meldario.myrank;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_3222;

/** Per-player chat translations, loaded from {@code assets/myrank/lang/<locale>.json}. */
public class MyRankTranslator {
    private static final String DEFAULT_LANGUAGE = "en_us";
    private static final Gson GSON = new Gson();
    /**
     * Cache keyed by language code; a missing or unreadable file is cached as an empty map, so it
     * is never read again.
     */
    private static final Map<String, Map<String, String>> TRANSLATIONS = new ConcurrentHashMap<>();
    private static final Map<UUID, String> PLAYER_LANGUAGES = new ConcurrentHashMap<>();

    public static void setPlayerLanguage(UUID playerId, String language) {
        // A null language keeps whatever entry the player already had; lowercasing lets "EN_US"
        // and "en_us" share one cache entry and file.
        if (language != null) {
            PLAYER_LANGUAGES.put(playerId, language.toLowerCase(Locale.ROOT));
        }
    }

    /**
     * Only this call removes entries, dropping every player whose id is not in the given set.
     */
    public static void retainPlayers(Set<UUID> onlineIds) {
        PLAYER_LANGUAGES.keySet().retainAll(onlineIds);
    }

    /**
     * A null player, or one with no recorded language, uses en_us.
     */
    public static String tr(class_3222 player, String key, Object... args) {
        String language = player != null ? PLAYER_LANGUAGES.getOrDefault(player.method_5667(), DEFAULT_LANGUAGE)
                : DEFAULT_LANGUAGE;
        String template = load(language).get(key);
        if (template == null && !DEFAULT_LANGUAGE.equals(language)) {
            template = load(DEFAULT_LANGUAGE).get(key);
        }
        if (template == null) {
            return key;
        }
        // For example "Rank: %s" with "Gold" gives "Rank: Gold"; a bad or unmatched specifier
        // throws an IllegalArgumentException subtype, and the raw template is returned.
        try {
            return String.format(template, args);
        } catch (IllegalArgumentException e) {
            MyRankMod.LOGGER.warn("Bad format for translation key {}: {}", key, template);
            return template;
        }
    }

    private static Map<String, String> load(String language) {
        return TRANSLATIONS.computeIfAbsent(language, code -> {
            String path = "/assets/myrank/lang/" + code + ".json";
            try (InputStream stream = MyRankTranslator.class.getResourceAsStream(path)) {
                if (stream != null) {
                    JsonObject json = GSON.fromJson(new InputStreamReader(stream, StandardCharsets.UTF_8),
                            JsonObject.class);
                    Map<String, String> map = new HashMap<>();
                    // getAsString throws on a nested object or array, which the catch below turns
                    // into an empty map for the whole file.
                    json.entrySet().forEach(
                            entry -> map.put(entry.getKey(),
                                    entry.getValue().getAsString()));
                    return map;
                }
            } catch (Exception e) {
                MyRankMod.LOGGER.warn("Failed to load language file {}", path, e);
            }
            return Collections.emptyMap();
        });
    }
}
