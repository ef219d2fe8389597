package com.example.villagerecruits.faction;

import com.example.villagerecruits.data.PlayerAutoOrdersSaveData;
import com.example.villagerecruits.structures.workers.PlayerBuildConsent;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

/**
 * Toggle di automazione, separati per funzione e per centro, per le fazioni PLAYER:
 * "attacca" ed "espandi".
 *
 * <p>Le fazioni AI hanno entrambi i toggle sempre ON. I toggle qui riguardano SOLO i player.</p>
 *
 * <p>Default OFF. Chiavi salvate come long centerKey.</p>
 */
public final class PlayerAutoOrders {
    private PlayerAutoOrders() {}

    /** centerKey per i quali ATTACK è attivo. */
    public static final Set<Long> ATTACK = new HashSet<>();
    /** centerKey per i quali EXPAND è attivo. */
    public static final Set<Long> EXPAND = new HashSet<>();

    /** True se questa fazione ha il diritto di auto-attaccare a partire dal centro {@code center}.
     *  AI factions sempre true; player factions true solo se ATTACK attivo. */
    public static boolean allowsAutoAttack(ServerLevel level, String factionId, BlockPos center) {
        // Null arguments deny automation for AI factions too.
        if (factionId == null || center == null) return false;
        // Non-player factions are always allowed. Only player factions consult the toggle.
        if (!PlayerBuildConsent.isPlayerFaction(factionId)) return true;
        return isAttackEnabled(level, center);
    }

    /** True se questa fazione ha il diritto di auto-espandere. */
    public static boolean allowsAutoExpand(ServerLevel level, String factionId, BlockPos center) {
        if (factionId == null || center == null) return false;
        if (!PlayerBuildConsent.isPlayerFaction(factionId)) return true;
        return isExpandEnabled(level, center);
    }

    public static boolean isAttackEnabled(ServerLevel level, BlockPos center) {
        if (center == null) return false;
        // Assicura che la SavedData sia caricata prima di leggere il set.
        PlayerAutoOrdersSaveData.get(store(level));
        return ATTACK.contains(VillageFaction.centerKey(center));
    }

    public static boolean isExpandEnabled(ServerLevel level, BlockPos center) {
        if (center == null) return false;
        // Assicura che la SavedData sia caricata prima di leggere il set.
        PlayerAutoOrdersSaveData.get(store(level));
        return EXPAND.contains(VillageFaction.centerKey(center));
    }

    public static void setAttack(ServerLevel level, BlockPos center, boolean on) {
        set(level, ATTACK, center, on);
    }

    public static void setExpand(ServerLevel level, BlockPos center, boolean on) {
        set(level, EXPAND, center, on);
    }

    private static void set(ServerLevel level, Set<Long> target, BlockPos center, boolean on) {
        if (center == null) return;
        // Loading the save data through the overworld fills the static sets before they are
        // changed.
        var d = PlayerAutoOrdersSaveData.get(store(level));
        long key = VillageFaction.centerKey(center);
        // Marks the data dirty only when the set membership actually changed, so redundant calls
        // cause no save.
        boolean changed = on ? target.add(key) : target.remove(key);
        if (changed) d.m_77762_();
    }

    /** Salva gli ordini sulla SavedData dell'OVERWORLD: ogni dimensione legge
     *  cosi' lo stesso stato. */
    private static ServerLevel store(ServerLevel level) {
        // Falls back to the given level only if no overworld is available.
        ServerLevel ow = level.m_7654_().m_129783_();
        return ow != null ? ow : level;
    }
}
