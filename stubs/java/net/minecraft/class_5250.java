// Stand-in for Minecraft's MutableText (class_5250): a literal, its style, and the texts appended to it.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

/**
 * Literal, siblings and style are public mutable fields here, whereas Minecraft's MutableText
 * keeps them private.
 */
public class class_5250 implements class_2561 {
    public final String text;
    public final List<class_2561> siblings = new ArrayList<>();
    public class_2583 style = new class_2583(null, null);

    class_5250(String text) {
        this.text = text;
    }

    public class_5250 method_10852(class_2561 sibling) {
        siblings.add(sibling);
        return this;
    }

    public class_5250 method_27694(UnaryOperator<class_2583> styleUpdater) {
        style = styleUpdater.apply(style);
        return this;
    }

    @Override
    public String getString() {
        StringBuilder builder = new StringBuilder(text);
        siblings.forEach(sibling -> builder.append(sibling.getString()));
        return builder.toString();
    }
}
