// Stand-in for Minecraft's scoreboard score reset packet (class_9006).
package net.minecraft;

public record class_9006(String holder, String objective) implements class_2596 {
}
