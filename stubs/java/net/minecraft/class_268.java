// Stand-in for Minecraft's Team (class_268).
package net.minecraft;

public class class_268 {
    class_124 color = class_124.RESET;

    public class_124 method_1202() {
        return color;
    }
}
