// Stand-in for Fabric Loader: the mods are the fabric.mod.json files on the class path.
package net.fabricmc.loader.api;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.fabricmc.loader.api.metadata.ModMetadata;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();
    private final Map<String, Mod> mods = new LinkedHashMap<>();

    private FabricLoader() {
        try {
            // Only fabric.mod.json files on the class path become mods here, so the built-in
            // minecraft, java and fabricloader ids that Fabric Loader provides are absent.
            for (URL url : Collections.list(ClassLoader.getSystemResources("fabric.mod.json"))) {
                try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                    mods.put(json.get("id").getAsString(), new Mod(json));
                }
            }
        } catch (java.io.IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public Optional<ModContainer> getModContainer(String id) {
        return Optional.ofNullable(mods.get(id));
    }

    public boolean isModLoaded(String id) {
        return mods.containsKey(id);
    }

    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> entrypoints = new ArrayList<>();
        for (String name : values(key, "entrypoints")) {
            try {
                // Fabric Loader also accepts Class::member and object-form entries; this stub only
                // builds each named class through its no-argument constructor.
                entrypoints.add(type.cast(Class.forName(name).getConstructor().newInstance()));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create entrypoint " + name, e);
            }
        }
        return entrypoints;
    }

    /** The mixin config files named by every mod. */
    public List<String> getMixinConfigs() {
        return values("mixins", null);
    }

    private List<String> values(String key, String section) {
        List<String> values = new ArrayList<>();
        for (Mod mod : mods.values()) {
            JsonObject json = section == null ? mod.json : mod.json.getAsJsonObject(section);
            if (json != null && json.has(key)) {
                json.getAsJsonArray(key).forEach(element -> values.add(element.getAsString()));
            }
        }
        return values;
    }

    private record Mod(JsonObject json) implements ModContainer, ModMetadata, Version {
        public ModMetadata getMetadata() {
            return this;
        }

        public String getName() {
            return json.get("name").getAsString();
        }

        public Version getVersion() {
            return this;
        }

        public String getFriendlyString() {
            return json.get("version").getAsString();
        }
    }
}
