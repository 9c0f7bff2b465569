// Stand-in for Minecraft's scoreboard display packet (class_2736): the objective shown in a slot, or none.
package net.minecraft;

public record class_2736(class_8646 slot, class_266 objective) implements class_2596 {
}
