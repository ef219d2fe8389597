package com.example.villagerecruits.assessment;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;

/** A snapshot of one faction's military position: its garrisons by centre and its enemies, allies and neighbours. */
public class FactionAssessment {

    public final String factionId;
    /** Soldiers garrisoned at each centre of the faction. */
    public final Map<BlockPos, Integer> garrisons = new LinkedHashMap<>();
    public final Set<String> enemies = new HashSet<>();
    public final Set<String> allies = new HashSet<>();
    /** Factions with a centre within reach of one of ours. */
    public final Set<String> nearbyFactions = new HashSet<>();

    FactionAssessment(String factionId) {
        this.factionId = factionId;
    }

    /** Soldiers of this faction garrisoned within {@code radius} blocks (horizontally) of {@code pos}. */
    public double localStrengthNear(BlockPos pos, double radius) {
        double sum = 0;
        for (Map.Entry<BlockPos, Integer> e : garrisons.entrySet()) {
            double dx = e.getKey().m_123341_() - pos.m_123341_(), dz = e.getKey().m_123343_() - pos.m_123343_();
            if (dx * dx + dz * dz <= radius * radius) sum += e.getValue();
        }
        return sum;
    }
}
