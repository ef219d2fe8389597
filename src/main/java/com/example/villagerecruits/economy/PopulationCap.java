package com.example.villagerecruits.economy;

import com.example.villagerecruits.claim.VillageClaimIntegration;
import com.example.villagerecruits.config.VRConfig;
import com.example.villagerecruits.data.VillageFactionSaveData;
import com.example.villagerecruits.events.MobSpawnProtection;
import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.village.poi.PoiManager;
import net.minecraft.world.entity.ai.village.poi.PoiTypes;

/**
 * Single source of truth for a faction anchor's effective population cap, both from its
 * bed ledger (recounted while the chunk is loaded) and offline (beds added to the ledger
 * without a recount).
 *
 *   cap(beds) = clamp(round(beds * populationPerBed), PopulationCapStart, PopulationCapMax)
 *
 * Owned beds = POI bed records within the radius given by {@link MobSpawnProtection#radiusFor}.
 * Beds nearer to a rival center are excluded.
 */
public final class PopulationCap {
    private PopulationCap() {}

    /** Stored cap clamped to config bounds; lazy-seeds a missing anchor entry. */
    public static int effectiveCap(VillageFaction faction, BlockPos center) {
        // With the cap disabled every anchor reports the configured max, so callers never see a
        // lower limit.
        int max = VRConfig.COMMON.POPULATION_CAP_MAX.get();
        if (!VRConfig.COMMON.POPULATION_CAP_ENABLED.get()) return max;
        int start = VRConfig.COMMON.POPULATION_CAP_START.get();

        int cap = faction.getCenterCap(center);
        // A stored cap of zero or below means this anchor has no entry yet. The seeded value is
        // kept within [1, max], and the return value is clamped again below.
        if (cap <= 0) {
            // Capital inherits its flat value; other anchors start fresh.
            cap = isCapital(faction, center) && faction.currentPopulationCap > 0
                    ? faction.currentPopulationCap : start;
            faction.setCenterCap(center, Math.min(max, Math.max(1, cap)));
        }
        // Clamping on read lets a lowered max take effect without rewriting stored entries. Only
        // max and 1 bound the value here; start does not.
        if (cap > max) cap = max;
        if (cap < 1) cap = 1;
        return cap;
    }

    /** Capital-anchor convenience (null-safe). */
    public static int effectiveCap(VillageFaction faction) {
        if (faction == null) return VRConfig.COMMON.POPULATION_CAP_MAX.get();
        return effectiveCap(faction, faction.center);
    }

    /**
     * Recount the attributed beds for this anchor and apply the derived cap. The cap may only
     * be lowered while the center is entity-ticking. Does nothing while the center's chunk is
     * not loaded. Returns true if the cap grew.
     */
    public static boolean recomputeFromBeds(ServerLevel level, VillageFaction faction, BlockPos center) {
        if (!VRConfig.COMMON.POPULATION_CAP_ENABLED.get()) return false;
        if (faction == null || center == null) return false;
        // Block to chunk coordinates: the shift floors toward negative infinity, so x = -1 falls
        // in chunk -1 and x = 17 in chunk 1.
        if (!level.m_7232_(center.m_123341_() >> 4, center.m_123343_() >> 4)) return false;

        int radius = MobSpawnProtection.radiusFor(faction, center);
        int beds;
        // Any failure while counting leaves both the ledger and the cap as they were.
        try {
            beds = countOwnedBeds(level, center, radius);
        } catch (Throwable ignored) {
            return false;
        }
        // A recount replaces the ledger outright, while addBedsOffline adds to it.
        faction.setBedLedger(center, beds);
        markDirty(level);
        // Per the contract above, a decrease is allowed only when this check passes for the
        // center.
        return applyCapFromBeds(faction, center, beds, level.m_143340_(center));
    }

    /**
     * Beds attributed to {@code center}: in-circle bed POIs minus those a rival anchor serves
     * better. A bed is DENIED to us iff some rival center c satisfies
     * {@code flatDistSq(c,bed) < flatDistSq(center,bed)} OR
     * ({@code == } AND {@code centerKey(c) < centerKey(center)}).
     */
    private static int countOwnedBeds(ServerLevel level, BlockPos center, int radius) {
        long mine = VillageFaction.centerKey(center);
        List<BlockPos> rivals = otherCenters(level, mine);
        // With no rivals every bed in the radius belongs to us, so the per-bed ownership test is
        // skipped.
        if (rivals.isEmpty()) {
            return (int) level.m_8904_().m_27121_(
                    h -> h.m_203565_(PoiTypes.f_218060_), center, radius, PoiManager.Occupancy.ANY);
        }
        return (int) level.m_8904_().m_27181_(
                        h -> h.m_203565_(PoiTypes.f_218060_), center, radius, PoiManager.Occupancy.ANY)
                .filter(poi -> ownsBed(center, mine, rivals, poi.m_27257_()))
                .count();
    }

    private static boolean ownsBed(BlockPos center, long mine, List<BlockPos> rivals, BlockPos bed) {
        // Flat distance ignores height. A bed 3 blocks east and 4 blocks south scores 25 at any Y.
        double best = flatDistSq(center, bed);
        for (BlockPos rival : rivals) {
            double d = flatDistSq(rival, bed);
            if (d < best) return false;
            // A tie goes to the smaller centerKey, so exactly one of two equidistant centers
            // counts the bed.
            if (d == best && VillageFaction.centerKey(rival) < mine) return false;
        }
        return true;
    }

    private static double flatDistSq(BlockPos from, BlockPos to) {
        double dx = from.m_123341_() - to.m_123341_();
        double dz = from.m_123343_() - to.m_123343_();
        return dx * dx + dz * dz;
    }

    /** Every other registered anchor's center (registry + claimed-chunk unions, deduped). */
    private static List<BlockPos> otherCenters(ServerLevel level, long exclude) {
        List<BlockPos> out = new ArrayList<>();
        Set<Long> seen = new HashSet<>();
        // Seeding seen with our own key keeps this anchor out of the rival list, even when a
        // source reports it again.
        seen.add(exclude);
        for (VillageFaction other : VillageFactionManager.getAllFactions()) {
            if (other == null) continue;
            collectCenters(VillageFactionManager.getAllCentersOfFaction(other), seen, out);
            // A failed claim lookup is swallowed, so the registry centers still count as rivals.
            try {
                collectCenters(VillageClaimIntegration.getCentersForFaction(level, other.id), seen, out);
            } catch (Throwable ignored) { }
        }
        return out;
    }

    private static void collectCenters(List<BlockPos> centers, Set<Long> seen, List<BlockPos> out) {
        if (centers == null) return;
        for (BlockPos c : centers) {
            if (c != null && seen.add(VillageFaction.centerKey(c))) out.add(c);
        }
    }

    private static boolean isCapital(VillageFaction faction, BlockPos center) {
        return faction != null && faction.center != null && center != null
                && VillageFaction.centerKey(faction.center) == VillageFaction.centerKey(center);
    }

    /** Add {@code beds} to the ledger and apply the derived cap (raise-only — no recount). */
    public static boolean addBedsOffline(ServerLevel level, VillageFaction faction, BlockPos center, int beds) {
        if (!VRConfig.COMMON.POPULATION_CAP_ENABLED.get()) return false;
        if (faction == null || center == null || beds <= 0) return false;
        int known = faction.getBedLedger(center);
        if (known < 0) return false; // ledger unknown — only a loaded recount sets it
        int total = known + beds;
        faction.setBedLedger(center, total);
        markDirty(level);
        // An offline add only grows the ledger, so it never lowers the cap.
        return applyCapFromBeds(faction, center, total, false);
    }

    private static void markDirty(ServerLevel level) {
        try {
            VillageFactionSaveData.get(level).m_77762_();
        } catch (Throwable ignored) { }
    }

    /**
     * Derive the cap from a bed total, clamped to [start, max], and store it. {@code allowDecrease}
     * false means the cap may only grow. Mirrors a change to the flat capital value.
     * Returns true if the cap strictly grew.
     */
    private static boolean applyCapFromBeds(VillageFaction faction, BlockPos center, int beds, boolean allowDecrease) {
        int start = VRConfig.COMMON.POPULATION_CAP_START.get();
        int max = VRConfig.COMMON.POPULATION_CAP_MAX.get();
        double perBed = VRConfig.COMMON.POPULATION_PER_BED.get();
        // Example: 7 beds at 1.5 per bed gives round(10.5) = 11, which is then clamped to [start,
        // max].
        int target = (int) Math.round(beds * perBed);
        int newCap = Math.max(start, Math.min(max, target));
        // Reading through effectiveCap seeds a missing entry first, so cur is never an unset
        // value.
        int cur = effectiveCap(faction, center);
        if (newCap == cur || (newCap < cur && !allowDecrease)) return false;
        faction.setCenterCap(center, Math.min(max, newCap));
        // Keeps the capital's flat field equal to its anchor cap, which effectiveCap uses to seed
        // the capital.
        if (isCapital(faction, center)) faction.currentPopulationCap = Math.min(max, newCap);
        return newCap > cur;
    }

    /** Plot target for the capital anchor: its effective cap, at least 1. */
    public static int targetPlotCount(VillageFaction faction) {
        return Math.max(1, effectiveCap(faction, faction.center));
    }
}
