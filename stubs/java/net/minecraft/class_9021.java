// Stand-in for Minecraft's FixedNumberFormat (class_9021): a fixed text in place of the score.
package net.minecraft;

public record class_9021(class_2561 text) implements class_9022 {
}
