package com.example.villagerecruits.economy.materials;

import com.example.villagerecruits.config.VRConfig;
import com.example.villagerecruits.data.VillageFactionSaveData;
import com.example.villagerecruits.faction.VillageFaction;

import net.minecraft.server.level.ServerLevel;

/**
 * Faction-level village baskets of EQUIPMENT materials, kept as counters in
 * {@link VillageFaction#oreCounts}.
 *
 * <p>When the physical mirror is on (see {@link #equipmentPhysicalEnabled}):
 * <ul>
 *   <li>every increase ({@link #add}) lands in the pending pool of
 *       {@link VillagePhysicalStock};</li>
 *   <li>a decrease ({@link #spend}) is settled first against the pending pool,
 *       then removed from the physical ore via
 *       {@link VillagePhysicalStock#removeOreUnits}; a shortfall becomes
 *       ore debt ({@link VillagePhysicalStock#oreDebtAdd}) instead of blocking
 *       the transaction.</li>
 * </ul>
 * With the mirror off, only the counters change.</p>
 */
public final class VillageEquipmentStock {
    private VillageEquipmentStock(){}

    /** Current basket balance (≥ 0). Null faction/key -> 0. */
    public static int get(VillageFaction faction, String oreKey) {
        if (faction == null || oreKey == null) return 0;
        // A negative stored balance reads as 0.
        return Math.max(0, faction.oreCounts.getOrDefault(oreKey, 0));
    }

    /** Is there at least {@code amount} of material in the basket? ({@code amount <= 0} -> true). */
    public static boolean canAfford(VillageFaction faction, String oreKey, int amount) {
        if (amount <= 0) return true;
        return get(faction, oreKey) >= amount;
    }

    /**
     * Debit {@code amount}; false if the faction is null or the basket is short
     * (balance untouched). {@code amount <= 0} -> true no-op. Marks the save data
     * dirty when {@code level} is not null.
     *
     * <p>With the physical mirror on, the debit is also settled physically (see
     * {@link #settlePhysical}); {@code level} may be null, in which case any
     * remainder not covered by the pending pool becomes debt.</p>
     */
    public static boolean spend(ServerLevel level, VillageFaction faction, String oreKey, int amount) {
        if (amount <= 0) return true;
        // A null oreKey reads as balance 0, so any positive amount is refused.
        if (faction == null || !canAfford(faction, oreKey, amount)) return false;
        // The counter drops before physical settlement. A shortfall later becomes debt and does
        // not undo this.
        faction.oreCounts.merge(oreKey, -amount, Integer::sum);
        if (equipmentPhysicalEnabled()) {
            settlePhysical(level, faction, oreKey, amount);
        }
        markDirty(level);
        return true;
    }

    /**
     * Settles {@code amount} removed units against the physical mirror:
     * first from the pending pool, then the rest from the physical ore,
     * recording any shortfall as {@link VillagePhysicalStock#oreDebtAdd} debt.
     */
    private static void settlePhysical(ServerLevel level, VillageFaction faction, String oreKey, int amount) {
        // Example: pending 3, spend 5 takes 3 from pending and tries 2 from ore. If only 1 is
        // removed, 1 becomes debt.
        int fromPending = Math.min(VillagePhysicalStock.pendingOreGet(faction, oreKey), amount);
        if (fromPending > 0) {
            VillagePhysicalStock.pendingOreAdd(faction, oreKey, -fromPending);
        }
        int remaining = amount - fromPending;
        if (remaining <= 0) return;
        // With no level, nothing is removed physically, so the whole remainder becomes debt.
        int removed = (level == null) ? 0
                : VillagePhysicalStock.removeOreUnits(level, faction, oreKey, remaining);
        if (removed < remaining) {
            VillagePhysicalStock.oreDebtAdd(faction, oreKey, remaining - removed);
        }
    }

    /** Credit {@code amount}. Ignores null faction/key and non-positive amounts. */
    public static void add(ServerLevel level, VillageFaction faction, String oreKey, int amount) {
        if (faction == null || oreKey == null || amount <= 0) return;
        faction.oreCounts.merge(oreKey, amount, Integer::sum);
        if (equipmentPhysicalEnabled()) {
            // A credit only grows the pending pool. No physical ore is placed here.
            VillagePhysicalStock.pendingOreAdd(faction, oreKey, amount);
        }
        markDirty(level);
    }

    /**
     * Physical-mirror flag: both {@link VillagePhysicalStock#enabled} and
     * {@code EQUIPMENT_MATERIALS_ENABLED} must be on. The balance itself is never
     * gated — only the physical movement of ore.
     */
    private static boolean equipmentPhysicalEnabled() {
        return VillagePhysicalStock.enabled()
                && VRConfig.COMMON.EQUIPMENT_MATERIALS_ENABLED.get();
    }

    private static void markDirty(ServerLevel level) {
        if (level != null) {
            VillageFactionSaveData.get(level).m_77762_();
        }
    }
}
