/*
 * Runs timed village boosts in memory, keyed by anchor center. activate() records the faction's
 * totals as a snapshot and sets the end tick. tick() then credits production, forge smelting and
 * villager income whenever the game time is a multiple of 20, and announces a digest at least
 * every 300 ticks. Each digest reports the gains since the last snapshot and then takes a new one.
 * A boost whose faction no longer resolves, or that reaches its end tick, is removed during
 * iteration.
 */
package com.example.villagerecruits.economy;

import com.example.villagerecruits.announce.VillageAnnouncer;
import com.example.villagerecruits.config.VRConfig;
import com.example.villagerecruits.economy.materials.ResourceFamily;
import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;
import com.example.villagerecruits.structures.production.ProductionSubtype;
import com.example.villagerecruits.structures.production.VillageProductionManager;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

/**
 * Timed "Boost Village" buff: while active, the village's production, ore smelting (with a forge)
 * and villager income are credited every second.
 *
 * Not persisted: a restart just ends a boost early without a summary.
 * A digest every 15 seconds announces the delta of what accrued since the last digest.
 */
public final class VillageBoostManager {
    private VillageBoostManager() {}

    /**
     * Counted in game ticks, compared against level game time. A boost started at tick 1000 ends
     * at tick 7000.
     */
    private static final long DURATION_TICKS = 6000L;   // 5 minutes
    private static final long PULSE_TICKS = 20L;        // 1 Hz production/pay pulse
    private static final long DIGEST_TICKS = 20L * 15L; // digest every 15 seconds

    /**
     * Holds one anchor's live boost. The snap fields hold the faction totals at the last digest,
     * so each digest reports only new gains.
     */
    private static final class Boost {
        final String factionId;
        final BlockPos center;
        long endTick;
        long lastDigestTick;
        // Delta snapshot taken at the last digest (or at activation).
        EnumMap<ResourceFamily, Integer> snapMaterials;
        Map<String, Integer> snapOre;
        int snapMoney;
        int snapExpansion;
        int snapConstruction;

        Boost(String factionId, BlockPos center) {
            this.factionId = factionId;
            this.center = center;
        }
    }

    /**
     * Keyed by the anchor's center key, so each anchor holds at most one boost and a re-purchase
     * finds the existing entry.
     */
    private static final Map<Long, Boost> ACTIVE = new HashMap<>();

    /** True while this anchor's village is boosted. */
    public static boolean isBoosted(BlockPos center) {
        return ACTIVE.containsKey(VillageFaction.centerKey(center));
    }

    /** Start (or renew) a boost. A re-purchase before expiry resets the timer to the full duration.
        Returns true if it renewed an existing boost. */
    public static boolean activate(ServerLevel level, VillageFaction faction, BlockPos center) {
        long key = VillageFaction.centerKey(center);
        Boost boost = ACTIVE.get(key);
        boolean extended = boost != null;
        // Only a new boost takes a snapshot. A renewal keeps the old one, so gains made since the
        // last digest still show up in the next one.
        if (boost == null) {
            boost = new Boost(faction.id, center);
            snapshot(faction, boost);
            ACTIVE.put(key, boost);
        }
        long now = level.m_46467_();
        boost.endTick = now + DURATION_TICKS;
        // Restarts the digest clock on both start and renewal, so the first digest comes a full
        // 300 ticks after the purchase.
        boost.lastDigestTick = now;
        VillageAnnouncer.announceBoostStart(level, faction.id, center, (int) DIGEST_TICKS);
        return extended;
    }

    private static void snapshot(VillageFaction faction, Boost boost) {
        boost.snapMaterials = new EnumMap<>(faction.materials);
        boost.snapOre = new HashMap<>(faction.oreCounts);
        boost.snapMoney = faction.economyPoints;
        boost.snapExpansion = faction.expansionPoints;
        boost.snapConstruction = faction.constructionPoints;
    }

    /** Server-tick driver. Cheap no-op when nothing is boosted. */
    public static void tick(ServerLevel level) {
        if (ACTIVE.isEmpty()) return;
        long now = level.m_46467_();
        Iterator<Map.Entry<Long, Boost>> it = ACTIVE.entrySet().iterator();
        while (it.hasNext()) {
            Boost boost = it.next().getValue();
            VillageFaction faction = VillageFactionManager.getFaction(boost.factionId);
            if (faction == null) {
                // Faction gone mid-boost — drop quietly.
                it.remove();
                continue;
            }
            // The pulse is aligned to absolute game time, not to the activation tick, so the first
            // credit can come anywhere from 0 to 19 ticks after the purchase.
            if (now % PULSE_TICKS == 0) {
                pulse(level, faction, boost);
            }
            // The pulse runs before this check, so on an expiry tick that is a multiple of 20, the
            // final credit is included in the closing digest.
            boolean expired = now >= boost.endTick;
            // Expiry forces one last digest even if less than 300 ticks have passed since the
            // previous one.
            if (expired || now - boost.lastDigestTick >= DIGEST_TICKS) {
                digest(level, faction, boost);
                boost.lastDigestTick = now;
            }
            if (expired) {
                VillageAnnouncer.announceBoostEnd(level, faction.id);
                it.remove();
            }
        }
    }

    // ----------------------------------------------------------------- Pulse

    private static void pulse(ServerLevel level, VillageFaction faction, Boost boost) {
        if (VRConfig.COMMON.MATERIALS_ENABLED.get()) {
            VillageEconomySystem.creditOfflineProduction(level, faction, boost.center);
        }
        if (VRConfig.COMMON.EQUIPMENT_MATERIALS_ENABLED.get()
                && VillageProductionManager.hasSiteOfSubtype(faction.id, ProductionSubtype.FORGE)) {
            VillageEconomySystem.smeltOres(level, faction);
        }
        VillageEconomySystem.creditVillagerIncomeForCenter(level, faction, boost.center);
    }

    // ---------------------------------------------------------------- Digest

    private static void digest(ServerLevel level, VillageFaction faction, Boost boost) {
        StringBuilder sb = new StringBuilder();
        // The deltas are plain differences in the faction totals, so they include gains from any
        // source during the window, not just from the boost. Decreases and unchanged values are
        // left out.
        for (ResourceFamily f : ResourceFamily.values()) {
            int before = boost.snapMaterials.getOrDefault(f, 0);
            int after = faction.materials.getOrDefault(f, 0);
            if (after > before) appendDelta(sb, f.name(), after - before);
        }
        for (Map.Entry<String, Integer> e : faction.oreCounts.entrySet()) {
            int before = boost.snapOre.getOrDefault(e.getKey(), 0);
            int after = e.getValue();
            if (after > before) appendDelta(sb, prettyOreName(e.getKey()), after - before);
        }
        int money = faction.economyPoints - boost.snapMoney;
        int expansion = faction.expansionPoints - boost.snapExpansion;
        int construction = faction.constructionPoints - boost.snapConstruction;
        if (money > 0) appendDelta(sb, "treasury", money);
        if (expansion > 0) appendDelta(sb, "expansion", expansion);
        if (construction > 0) appendDelta(sb, "construction", construction);

        if (sb.length() > 0) {
            VillageAnnouncer.announceBoostDigest(level, faction.id, sb.toString());
        }
        // Re-snapshotting after each digest makes the deltas non-overlapping: one made at tick
        // 1300 covers 1000 to 1300.
        snapshot(faction, boost);
    }

    private static void appendDelta(StringBuilder sb, String label, int amount) {
        // Builds text such as "+3 iron_ore, +12 treasury", with a comma between entries and none
        // before the first.
        if (sb.length() > 0) sb.append(", ");
        sb.append('+').append(amount).append(' ').append(label);
    }

    private static String prettyOreName(String key) {
        // Strips only the "minecraft:" namespace, so "minecraft:iron_ore" becomes "iron_ore",
        // while other namespaces stay in full.
        return key.startsWith("minecraft:") ? key.substring("minecraft:".length()) : key;
    }
}
