// Stand-in for Minecraft's scoreboard objective packet (class_2751): mode 0 add, 1 remove, 2 update.
package net.minecraft;

public record class_2751(class_266 objective, int mode) implements class_2596 {
}
