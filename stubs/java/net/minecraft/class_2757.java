// Stand-in for Minecraft's scoreboard score update packet (class_2757).
package net.minecraft;

import java.util.Optional;

public record class_2757(String holder, String objective, int score, Optional<class_2561> display,
        Optional<class_9022> numberFormat) implements class_2596 {
}
