// Stand-in for Minecraft's Scoreboard (class_269): objectives, scores, teams and display slots.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class class_269 {
    protected final Map<class_8646, class_266> displays = new LinkedHashMap<>();
    protected final List<Runnable> listeners = new ArrayList<>();
    private final Map<String, class_266> objectives = new HashMap<>();
    private final Map<class_266, Map<String, Integer>> scores = new HashMap<>();
    private final Map<String, class_268> teams = new HashMap<>();
    private final Map<String, class_268> teamsByMember = new HashMap<>();

    /** Adds a dummy objective; null when one of that name exists. */
    public class_266 addObjective(String name, class_2561 title) {
        // A taken name gives null here, where the game's Scoreboard throws
        // IllegalArgumentException.
        if (objectives.containsKey(name)) {
            return null;
        }
        class_266 objective = new class_266(this, name, class_274.field_1468, title, class_274.class_275.field_1472, false, null);
        objectives.put(name, objective);
        scores.put(objective, new LinkedHashMap<>());
        changed();
        return objective;
    }

    public class_266 getObjective(String name) {
        return objectives.get(name);
    }

    public void setDisplay(class_8646 slot, class_266 objective) {
        if (objective == null) {
            displays.remove(slot);
        } else {
            displays.put(slot, objective);
        }
        changed();
    }

    public void setScore(String holder, class_266 objective, int score) {
        scores.get(objective).put(holder, score);
        changed();
    }

    /** Adds a team; null when one of that name exists. */
    public class_268 addTeam(String name) {
        // Likewise null for a taken team name, where the game throws IllegalArgumentException.
        if (teams.containsKey(name)) {
            return null;
        }
        class_268 team = new class_268();
        teams.put(name, team);
        changed();
        return team;
    }

    public class_268 getTeam(String name) {
        return teams.get(name);
    }

    public void setTeamColor(class_268 team, class_124 color) {
        team.color = color;
        changed();
    }

    public void joinTeam(String member, class_268 team) {
        teamsByMember.put(member, team);
        changed();
    }

    public class_268 method_1164(String holder) {
        return teamsByMember.get(holder);
    }

    public class_266 method_1189(class_8646 slot) {
        return displays.get(slot);
    }

    public Collection<class_9011> method_1184(class_266 objective) {
        List<class_9011> entries = new ArrayList<>();
        scores.get(objective).forEach((holder, score) -> entries.add(new class_9011(holder, score)));
        return entries;
    }

    private void changed() {
        listeners.forEach(Runnable::run);
    }
}
