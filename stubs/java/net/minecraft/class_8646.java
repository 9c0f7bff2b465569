// Stand-in for Minecraft's ScoreboardDisplaySlot (class_8646): list, sidebar, below_name, sidebar.team.<color>.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

/**
 * Minecraft's ScoreboardDisplaySlot is an enum; this stub is a class whose only named constant is
 * sidebar, so other slots come only from byName or method_52622.
 */
public final class class_8646 {
    private static final Map<String, class_8646> BY_NAME = new HashMap<>();
    public static final class_8646 field_45157 = new class_8646("sidebar");
    private final String name;

    static {
        new class_8646("list");
        new class_8646("below_name");
        for (class_124 color : class_124.values()) {
            if (color.method_543()) {
                new class_8646("sidebar.team." + color.getName());
            }
        }
    }

    private class_8646(String name) {
        this.name = name;
        BY_NAME.put(name, this);
    }

    /** The slot of that name, or null. */
    public static class_8646 byName(String name) {
        return BY_NAME.get(name);
    }

    public static class_8646 method_52622(class_124 color) {
        return BY_NAME.get("sidebar.team." + color.getName());
    }

    public String method_15434() {
        return name;
    }
}
