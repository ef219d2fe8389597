package com.example.villagerecruits.special;

import com.example.villagerecruits.config.VRConfig;
import com.example.villagerecruits.data.VillageFactionSaveData;
import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerLevel;

/**
 * Chance-rolls special factions for freshly spawned factions.
 *
 * Factions roll against the configured {@code SPECIAL_FACTION_CHANCE}; if a type
 * is picked, it is chosen by weight among the available types.
 */
public final class SpecialFactionManager {

    private SpecialFactionManager() {}

    /**
     * One-shot manual override: the very next roll assigns this type id (if
     * still available) instead of rolling. Consumed on use.
     */
    private static volatile String forcedNextId = null;

    /** Arm a one-shot forced type for the next roll (null clears). */
    public static void armNext(String typeId) {
        // The id is not validated here. An unknown or unavailable id is consumed by the next roll,
        // which then falls through to the chance roll.
        forcedNextId = typeId;
    }

    /** The armed one-shot forced type id, or null if unarmed. */
    public static String peekForcedNext() {
        return forcedNextId;
    }

    /**
     * Roll for a special type. Returns null for no special.
     */
    public static SpecialFactionType rollType(ServerLevel level) {
        if (level == null) return null;
        List<SpecialFactionType> available = SpecialFactionRegistry.available();
        // Returns before the forced id is read, so an armed id stays armed while no type is
        // available.
        if (available.isEmpty()) return null;

        // Manual trigger bypasses the chance roll but still requires the type to be
        // available.
        String forced = forcedNextId;
        if (forced != null) {
            // Cleared before the lookup, so a bad id is dropped instead of blocking every later
            // roll.
            forcedNextId = null; // one-shot
            SpecialFactionType type = SpecialFactionRegistry.byId(forced);
            if (type != null) return type;
        }

        double chance = VRConfig.COMMON.SPECIAL_FACTION_CHANCE.get();
        // A chance of 0 or below never yields a special, whatever the draw.
        if (chance <= 0.0) return null;
        if (level.f_46441_.m_188500_() >= chance) return null;

        return pickWeighted(level, available);
    }

    private static SpecialFactionType pickWeighted(ServerLevel level, List<SpecialFactionType> pool) {
        int total = 0;
        // Negative weights count as 0.
        for (SpecialFactionType t : pool) total += Math.max(0, t.weight());
        // When every weight is 0, the pick is uniform over the pool.
        if (total <= 0) return pool.get(level.f_46441_.m_188503_(pool.size()));
        // Relies on r falling in [0, total). For example, weights 3, 0, 1 give total 4: r 0–2
        // picks the first type, r 3 the third, and the zero-weight type is never picked.
        int r = level.f_46441_.m_188503_(total);
        for (SpecialFactionType t : pool) {
            r -= Math.max(0, t.weight());
            if (r < 0) return t;
        }
        // Reached only if the draw was not below total.
        return pool.get(pool.size() - 1);
    }

    /**
     * Stamp the faction with the special type and a display name.
     */
    public static void assign(ServerLevel level, VillageFaction faction, SpecialFactionType type) {
        if (level == null || faction == null || type == null) return;

        faction.specialType = type.id();
        faction.specialName = pickDisplayName(level, type, faction.id);
        VillageFactionSaveData.get(level).m_77762_();
    }

    // ---- Display-name pool helpers. ----

    /**
     * The type's configured name pool, blank entries stripped. Empty when the type
     * configured no names — callers must fall back to the faction id (see
     * {@link #pickDisplayName}).
     */
    private static List<String> namePool(SpecialFactionType type) {
        if (type == null) return new ArrayList<>();
        List<String> pool = new ArrayList<>(type.nameCandidates());
        pool.removeIf(s -> s == null || s.isBlank());
        return pool;
    }

    /**
     * Pool names not currently used by any faction's {@code specialName}, in pool
     * order.
     * Empty when no pool is configured or all names are taken.
     */
    public static List<String> freeNames(SpecialFactionType type) {
        List<String> free = namePool(type);
        if (free.isEmpty()) return free;
        for (VillageFaction f : VillageFactionManager.getAllFactions()) {
            // remove drops one occurrence. With "X" listed twice in the pool and one faction named
            // "X", one "X" stays free.
            if (f.specialName != null) free.remove(f.specialName);
        }
        return free;
    }

    /** True when a pool IS configured and every name in it is taken. */
    public static boolean namesExhausted(SpecialFactionType type) {
        // With no pool configured this is false, so "exhausted" always implies a configured pool.
        return !namePool(type).isEmpty() && freeNames(type).isEmpty();
    }

    /**
     * A display name for a new faction of this type: a free pool name, or any pool
     * name if all are taken, or {@code fallbackId} when no pool is configured.
     */
    public static String pickDisplayName(ServerLevel level, SpecialFactionType type, String fallbackId) {
        if (type == null || level == null) return fallbackId;
        List<String> pool = namePool(type);
        if (pool.isEmpty()) return fallbackId;
        List<String> free = freeNames(type);
        // Once every name is taken, a name already in use is repeated.
        List<String> from = free.isEmpty() ? pool : free;
        return from.get(level.f_46441_.m_188503_(from.size()));
    }

    public static SpecialFactionType typeOf(VillageFaction faction) {
        if (faction == null || faction.specialType == null) return null;
        return SpecialFactionRegistry.byId(faction.specialType);
    }

    public static boolean isSpecial(VillageFaction faction) {
        return faction != null && faction.specialType != null;
    }

    /**
     * Scale a resource cost for a special faction.
     *
     * A multiplier of 1 or more leaves the cost unchanged. The returned amount is
     * at least 1 while a positive cost is being charged, so a small cost can't
     * round to free. Normal factions (and a non-positive cost) are returned
     * unchanged.
     */
    public static int scaleCost(VillageFaction faction, int amount) {
        if (amount <= 0 || !isSpecial(faction)) return amount;
        // per-type override when declared, else the global fallback
        SpecialFactionType type = typeOf(faction);
        // A per-type multiplier, even 1.0, overrides the global one; only null defers to it.
        Double own = type == null ? null : type.costMultiplier();
        double mult = own != null ? own : VRConfig.COMMON.SPECIAL_FACTION_COST_MULTIPLIER.get();
        // The multiplier only ever lowers a cost, never raises it.
        if (mult >= 1.0) return amount;
        // For example, 10 × 0.25 = 2.5 rounds to 3, and 3 × 0.1 = 0.3 rounds to 0 and is raised to
        // 1. A multiplier of 0 or below also yields 1.
        return Math.max(1, (int) Math.round(amount * mult));
    }
}
