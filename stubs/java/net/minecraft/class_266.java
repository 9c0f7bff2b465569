// Stand-in for Minecraft's ScoreboardObjective (class_266).
package net.minecraft;

public class class_266 {
    private final String name;
    private final class_2561 title;

    public class_266(class_269 scoreboard, String name, class_274 criterion, class_2561 title,
            class_274.class_275 renderType, boolean displayAutoUpdate, class_9022 numberFormat) {
        // Unlike the game, only name and title are kept.
        this.name = name;
        this.title = title;
    }

    public String method_1113() {
        return name;
    }

    public class_2561 method_1114() {
        return title;
    }
}
