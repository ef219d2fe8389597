package com.example.villagerecruits.structures.workers;

import com.example.villagerecruits.data.PlayerBuildConsentSaveData;
import com.example.villagerecruits.faction.VillageFaction;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

/**
 * Per-centre build consent of player-faction villages: the village's builders build and expand
 * only where the faction leader allowed it (/vrbuildconsent). Default off; AI villages always build.
 */
public final class PlayerBuildConsent {
    private PlayerBuildConsent() {}

    /** centerKeys where building is allowed. */
    public static final Set<Long> ENABLED = new HashSet<>();

    /** A faction run by players: any faction that is not one of the mod's own village factions. */
    public static boolean isPlayerFaction(String factionId) {
        return factionId != null && !factionId.startsWith("village_");
    }

    public static boolean isEnabled(ServerLevel level, BlockPos center) {
        if (center == null) return false;
        PlayerBuildConsentSaveData.get(store(level));
        return ENABLED.contains(VillageFaction.centerKey(center));
    }

    public static void set(ServerLevel level, BlockPos center, boolean on) {
        if (center == null) return;
        PlayerBuildConsentSaveData data = PlayerBuildConsentSaveData.get(store(level));
        long key = VillageFaction.centerKey(center);
        if (on ? ENABLED.add(key) : ENABLED.remove(key)) data.m_77762_();
    }

    /** The Overworld keeps the consent, so every dimension reads the same set. */
    private static ServerLevel store(ServerLevel level) {
        ServerLevel ow = level.m_7654_().m_129783_();
        return ow != null ? ow : level;
    }
}
