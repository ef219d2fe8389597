package com.example.villagerecruits.economy.materials;

import com.example.villagerecruits.claim.VillageClaimIntegration;
import com.example.villagerecruits.config.VRConfig;
import com.example.villagerecruits.data.VillageFactionSaveData;
import com.example.villagerecruits.faction.VillageFaction;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

/**
 * Per-{@link ResourceFamily} raw material stock for village factions.
 * Stored on {@link VillageFaction#materials}.
 *
 * <p>{@link #add} and {@link #addPhysical} clamp each family to a global config
 * value multiplied by the number of villages the faction occupies.
 */
public final class VillageMaterialStock {

    private VillageMaterialStock() {}

    /** Current stock of {@code family} for {@code faction} (>= 0). */
    public static int get(VillageFaction faction, ResourceFamily family) {
        if (faction == null || family == null) return 0;
        // Reads are floored at zero, so callers never see a negative count even if the map holds
        // one.
        return Math.max(0, faction.materials.getOrDefault(family, 0));
    }

    /** Maximum units permitted in one family. */
    public static int capFor(ServerLevel level, VillageFaction faction) {
        int base = VRConfig.COMMON.MAX_MATERIAL_STOCK.get();
        // Defaults to one village when the level or faction is null, the lookup throws, or it
        // finds no centres, so the cap never falls below the base value.
        int villages = 1;
        if (level != null && faction != null) {
            try {
                List<BlockPos> centers = VillageClaimIntegration.getCentersForFaction(level, faction.id);
                if (centers != null && !centers.isEmpty()) villages = centers.size();
            } catch (Throwable ignored) {}
        }
        // Multiplied in long so a large base times many villages cannot overflow; e.g. 1,000,000 ×
        // 3,000 = 3,000,000,000, clamped to 2,147,483,647.
        long cap = (long) base * villages;
        return (int) Math.min(Integer.MAX_VALUE, cap);
    }

    /** True when {@code faction} can afford {@code bill}. */
    public static boolean canAfford(VillageFaction faction, FamilyBill bill) {
        if (bill == null) return true;
        // A null faction can afford only a bill whose total is not positive.
        if (faction == null) return bill.totalUnits() <= 0;
        for (Map.Entry<ResourceFamily, Integer> e : bill.units.entrySet()) {
            if (get(faction, e.getKey()) < e.getValue()) return false;
        }
        return true;
    }

    /** The per-family shortfall of {@code faction} against {@code bill} (only positive shortfalls). */
    public static EnumMap<ResourceFamily, Integer> shortfall(VillageFaction faction, FamilyBill bill) {
        EnumMap<ResourceFamily, Integer> out = new EnumMap<>(ResourceFamily.class);
        if (bill == null) return out;
        for (Map.Entry<ResourceFamily, Integer> e : bill.units.entrySet()) {
            // With a null faction every requested unit counts as missing, since get returns 0.
            int missing = e.getValue() - get(faction, e.getKey());
            if (missing > 0) out.put(e.getKey(), missing);
        }
        return out;
    }

    /** Spend {@code bill} from {@code faction}. No-op (false) if it can't be afforded. */
    public static boolean spend(ServerLevel level, VillageFaction faction, FamilyBill bill) {
        // An empty or non-positive bill succeeds without touching the stock or marking the save
        // data dirty.
        if (bill == null || bill.totalUnits() <= 0) return true;
        // Affordability is checked for the whole bill first, so the loop below never leaves a bill
        // half spent.
        if (faction == null || !canAfford(faction, bill)) return false;
        boolean physical = VillagePhysicalStock.enabled();
        for (Map.Entry<ResourceFamily, Integer> e : bill.units.entrySet()) {
            faction.materials.merge(e.getKey(), -e.getValue(), Integer::sum);
            if (physical) settlePhysical(level, faction, e.getKey(), e.getValue());
        }
        markDirty(level);
        return true;
    }

    /**
     * Spent units come first from pending stock, then from physical items. Surplus removed goes
     * back to pending, and any shortfall becomes debt. E.g. units 10, pending 4: left 6; removing
     * 8 adds 2 to pending, removing 3 adds 3 to debt. With a null level all 6 become debt.
     */
    private static void settlePhysical(ServerLevel level, VillageFaction faction, ResourceFamily family, int units) {
        int fromPending = Math.min(VillagePhysicalStock.pendingGet(faction, family), units);
        if (fromPending > 0) VillagePhysicalStock.pendingAdd(faction, family, -fromPending);
        int left = units - fromPending;
        if (left <= 0) return;
        int removed = level == null ? 0 : VillagePhysicalStock.removeUnits(level, faction, family, left);
        if (removed >= left) {
            if (removed > left) VillagePhysicalStock.pendingAdd(faction, family, removed - left);
        } else {
            VillagePhysicalStock.debtAdd(faction, family, left - removed);
        }
    }

    /** Refund {@code bill} (reverse of {@link #spend}). */
    public static void refund(ServerLevel level, VillageFaction faction, FamilyBill bill) {
        if (faction == null || bill == null) return;
        for (Map.Entry<ResourceFamily, Integer> e : bill.units.entrySet()) {
            // Refunds go through add, so they are capped and registered as pending; any part above
            // the cap is not restored.
            add(level, faction, e.getKey(), e.getValue());
        }
    }

    /** Add {@code amount} units of {@code family} to {@code faction}, clamped to the cap. */
    public static void add(ServerLevel level, VillageFaction faction, ResourceFamily family, int amount) {
        if (faction == null || family == null || amount <= 0) return;
        int cap = capFor(level, faction);
        int now = faction.materials.getOrDefault(family, 0);
        // Headroom uses the floored current value. At or above the cap, accepted is 0 or less and
        // nothing changes. E.g. cap 100, now 95, amount 20: accepted 5.
        int accepted = Math.min(cap - Math.max(0, now), amount);
        if (accepted <= 0) return;
        faction.materials.put(family, Math.max(0, now) + accepted);
        if (VillagePhysicalStock.enabled()) {
            // Only the accepted part is registered as pending, not the requested amount.
            VillagePhysicalStock.pendingAdd(faction, family, accepted);
        }
        markDirty(level);
    }

    /**
     * Adds item-backed family units, clamped to the cap, without registering
     * them as pending physical stock.
     */
    public static void addPhysical(ServerLevel level, VillageFaction faction,
                                   ResourceFamily family, int amount) {
        if (faction == null || family == null || amount <= 0) return;
        int cap = capFor(level, faction);
        int now = Math.max(0, faction.materials.getOrDefault(family, 0));
        // The outer max keeps a value already above the cap from being cut; e.g. now 120, cap 100
        // stays 120.
        faction.materials.put(family, Math.max(now, Math.min(cap, now + amount)));
        markDirty(level);
    }

    /** Credit imported units without a cap and register them as pending physical stock. */
    public static void creditImport(ServerLevel level, VillageFaction faction, ResourceFamily family, int amount) {
        if (faction == null || family == null || amount <= 0) return;
        // Not capped, so the stock can exceed capFor; add then accepts nothing until spending
        // brings it below the cap.
        faction.materials.merge(family, amount, Integer::sum);
        if (VillagePhysicalStock.enabled()) {
            VillagePhysicalStock.pendingAdd(faction, family, amount);
        }
        markDirty(level);
    }

    private static void markDirty(ServerLevel level) {
        if (level != null) VillageFactionSaveData.get(level).m_77762_();
    }
}
