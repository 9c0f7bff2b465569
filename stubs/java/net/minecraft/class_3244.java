// Stand-in for Minecraft's ServerPlayNetworkHandler (class_3244): keeps what the player's client has received.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Consumer;

public class class_3244 {
    public final Map<String, class_266> objectives = new HashMap<>();
    public final Map<String, String> displaySlots = new TreeMap<>(); // slot name -> objective name
    public final Map<String, Map<String, class_2757>> scores = new HashMap<>(); // objective -> holder -> score
    public final List<Message> messages = new ArrayList<>();
    public Consumer<Message> onMessage = message -> { };

    public record Message(class_2561 text, boolean error) {
    }

    /**
     * Instead of sending, this stub applies objective, display slot, score and score reset packets
     * to these maps as a client would, dropping any other packet.
     */
    public void method_14364(class_2596 packet) {
        if (packet instanceof class_2751 objective && objective.mode() == 1) {
            String name = objective.objective().method_1113();
            objectives.remove(name);
            scores.remove(name);
            displaySlots.values().removeIf(name::equals);
        } else if (packet instanceof class_2751 objective) {
            objectives.put(objective.objective().method_1113(), objective.objective());
        } else if (packet instanceof class_2736 display && display.objective() == null) {
            displaySlots.remove(display.slot().method_15434());
        } else if (packet instanceof class_2736 display) {
            displaySlots.put(display.slot().method_15434(), display.objective().method_1113());
        } else if (packet instanceof class_2757 score) {
            scores.computeIfAbsent(score.objective(), name -> new HashMap<>()).put(score.holder(), score);
        } else if (packet instanceof class_9006 reset && scores.containsKey(reset.objective())) {
            scores.get(reset.objective()).remove(reset.holder());
        }
    }

    /** A chat message reaches the client. */
    public void receive(class_2561 text, boolean error) {
        Message message = new Message(text, error);
        messages.add(message);
        onMessage.accept(message);
    }
}
