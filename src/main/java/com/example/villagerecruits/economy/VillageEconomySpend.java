package com.example.villagerecruits.economy;

import com.example.villagerecruits.config.VRConfig;
import com.example.villagerecruits.data.VillageFactionSaveData;
import com.example.villagerecruits.faction.VillageFaction;

import net.minecraft.server.level.ServerLevel;

/**
 * Sole API for SPENDING village economy points.
 *
 * Three layers, each a pure read of faction state:
 *  - reserveFloor(f)   — what must stay behind in the treasury.
 *  - surplus(f)        — economy above that floor.
 *  - spend(f, amount)  — deduct only when economyPoints - amount >= reserveFloor.
 *                        Marks the save dirty ONLY on a successful deduction with a level.
 */
public class VillageEconomySpend {
    /** Minimum treasury that must remain after any spend: per-recruit reserve times recruit count. */
    public static int reserveFloor(VillageFaction f) {
        if (f == null) return 0;
        int perRecruit = VRConfig.COMMON.ECONOMY_RESERVE_PER_RECRUIT.get();
        // Example: a reserve of 10 per recruit with 3 recruits gives a floor of 30. Adding
        // recruits raises the floor.
        return perRecruit * f.recruits.size();
    }

    /** Treasury above the reserve floor. */
    public static int surplus(VillageFaction f) {
        if (f == null) return 0;
        // Reads 0 when the treasury is already below the floor, for example after the recruit
        // count grew.
        return Math.max(0, f.economyPoints - reserveFloor(f));
    }

    /**
     * Deduct points from the treasury. Allowed only if the post-spend balance stays at or above
     * the reserve floor. On success the faction save is marked dirty. Returns the success flag.
     */
    public static boolean spend(ServerLevel level, VillageFaction f, int amount) {
        if (f == null) return false;
        // The test is on the balance after the charge. With 50 points and a floor of 30, a charge
        // of 20 succeeds and 21 fails.
        if ((f.economyPoints - amount) >= reserveFloor(f)) {
            f.economyPoints -= amount;
            if (level != null) {
                VillageFactionSaveData.get(level).m_77762_();
            }
            return true;
        }
        return false;
    }

    /** Overload without a level: the save is not marked dirty. */
    public static boolean spend(VillageFaction f, int amount) {
        return spend(null, f, amount);
    }
}
