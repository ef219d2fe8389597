package com.example.villagerecruits.economy;

import com.example.villagerecruits.data.VillageFactionSaveData;
import com.example.villagerecruits.faction.VillageFaction;

import net.minecraft.server.level.ServerLevel;

/**
 * Sole API for SPENDING construction points.
 *
 * Construction points are a budget separate from the treasury, with no reserve floor.
 * The save is marked dirty on every successful spend/refund when a level is given.
 */
public class VillageConstructionSpend {
    /** Current construction budget (0 when the faction is unknown/null). */
    public static int available(VillageFaction f) {
        if (f == null) return 0;
        // A negative balance reads as 0 here, though canAfford and spend compare the raw value.
        return Math.max(0, f.constructionPoints);
    }

    /** Whether a charge of this size could be paid right now. */
    public static boolean canAfford(VillageFaction f, int amount) {
        if (f == null) return false;
        // With a negative balance, canAfford(f, 0) is false even though spend(level, f, 0) returns
        // true.
        return (f.constructionPoints >= amount);
    }

    /**
     * Deduct a construction charge. Returns false (nothing changed, nothing saved) when
     * unaffordable; true otherwise, including free charges (which trigger no save).
     */
    public static boolean spend(ServerLevel level, VillageFaction f, int amount) {
        if (f == null) return false;
        // Free charges succeed without touching the balance or the save.
        if (amount <= 0) return true;
        if (f.constructionPoints < amount) return false;
        f.constructionPoints -= amount;
        if (level != null) {
            VillageFactionSaveData.get(level).m_77762_();
        }
        return true;
    }

    /** Return points to the budget. */
    public static void refund(ServerLevel level, VillageFaction f, int amount) {
        // Non-positive refunds are ignored, so a refund never lowers the budget.
        if (f == null || amount <= 0) return;
        f.constructionPoints += amount;
        if (level != null) {
            VillageFactionSaveData.get(level).m_77762_();
        }
    }
}
