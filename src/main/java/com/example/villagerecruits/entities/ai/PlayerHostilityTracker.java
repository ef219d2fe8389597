package com.example.villagerecruits.entities.ai;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/** Players who attacked a faction's people stay its enemies for five minutes after the last attack. */
public final class PlayerHostilityTracker {

    private static final long HOSTILE_TICKS = 6000L;
    /** faction id -> player -> game time of the last hostile act. */
    private static final Map<String, Map<UUID, Long>> MARKS = new HashMap<>();

    private PlayerHostilityTracker() {}

    public static void markHostile(String factionId, UUID player, long gameTime) {
        if (factionId == null || player == null) return;
        MARKS.computeIfAbsent(factionId, k -> new HashMap<>()).put(player, gameTime);
    }

    public static boolean isHostile(String factionId, UUID player, long now) {
        Map<UUID, Long> marks = MARKS.get(factionId);
        Long last = marks == null ? null : marks.get(player);
        return last != null && now - last < HOSTILE_TICKS;
    }
}
