/*
 * Decides whether every village faction shuns a given player or a given faction. Both checks
 * gather the village factions, which are those whose id starts with "village_". They then require
 * that set to be non-empty and every member to hold the target hostile. For a player this is asked
 * of PlayerHostilityTracker; for a faction it means a Recruits diplomacy relation of ENEMY.
 * Nothing is cached: each call reads the live managers.
 */
package com.example.villagerecruits.diplomacy;

import com.example.villagerecruits.entities.ai.PlayerHostilityTracker;
import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;
import com.talhanation.recruits.FactionEvents;
import com.talhanation.recruits.world.RecruitsDiplomacyManager.DiplomacyStatus;

import java.util.List;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * A global embargo: every village faction refuses to trade with a player all of them currently hold hostile,
 * and with a faction all of them are at war with.
 */
public final class GlobalEmbargoManager {

    private GlobalEmbargoManager() {}

    public static boolean isPlayerGloballyEmbargoed(UUID player) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // With no running server, or a null player, the answer is no embargo rather than an error.
        if (player == null || server == null) return false;
        long now = server.m_129783_().m_46467_();
        List<VillageFaction> villages = villagesExcept(null);
        // The emptiness check is needed because allMatch on an empty stream is true. Without it, a
        // world with no village factions would embargo every player.
        return !villages.isEmpty() && villages.stream().allMatch(f -> PlayerHostilityTracker.isHostile(f.id, player, now));
    }

    public static boolean isFactionGloballyEmbargoed(String factionId) {
        if (factionId == null) return false;
        // The target is left out of the vote, so a village faction is not required to be hostile
        // to itself.
        List<VillageFaction> villages = villagesExcept(factionId);
        return !villages.isEmpty() && villages.stream().allMatch(
                f -> FactionEvents.recruitsDiplomacyManager.getRelation(f.id, factionId) == DiplomacyStatus.ENEMY);
    }

    /**
     * A null argument excludes nothing, since no id equals null, so every village faction is kept.
     */
    private static List<VillageFaction> villagesExcept(String factionId) {
        return VillageFactionManager.getAllFactions().stream()
                .filter(f -> f.id.startsWith("village_") && !f.id.equals(factionId)).toList();
    }
}
