// Stand-in for Minecraft's Style (class_2583): what a click and a hover on the text do.
package net.minecraft;

public record class_2583(class_2558 clickEvent, class_2568 hoverEvent) {
    public class_2583 method_10958(class_2558 click) {
        return new class_2583(click, hoverEvent);
    }

    public class_2583 method_10949(class_2568 hover) {
        return new class_2583(clickEvent, hover);
    }
}
