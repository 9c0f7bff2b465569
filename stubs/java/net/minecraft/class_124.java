// Stand-in for Minecraft's Formatting (class_124): the 16 colors, and reset, which is no color.
package net.minecraft;

import java.util.Locale;

public enum class_124 {
    BLACK, DARK_BLUE, DARK_GREEN, DARK_AQUA, DARK_RED, DARK_PURPLE, GOLD, GRAY,
    DARK_GRAY, BLUE, GREEN, AQUA, RED, LIGHT_PURPLE, YELLOW, WHITE, RESET;

    public boolean method_543() {
        return this != RESET;
    }

    public String getName() {
        return name().toLowerCase(Locale.ROOT);
    }
}
