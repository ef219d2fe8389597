package com.example.villagerecruits.special;

import com.example.villagerecruits.claim.VillageClaimIntegration;
import com.example.villagerecruits.data.VillageCenterOwnershipData;
import com.example.villagerecruits.data.VillageFactionSaveData;
import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;
import com.example.villagerecruits.structures.cityplan.CityPlanManager;
import com.example.villagerecruits.structures.cityplan.CityRoadPlanner;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

/**
 * Adds a special faction's new settlement as an additional colony of an
 * existing host faction of the same special type. Works for any special type.
 */
public final class SpecialFactionColony {

    private SpecialFactionColony() {}

    /**
     * The host of this type: the existing faction with this special type whose
     * {@code center} is nearest to the new settlement. {@code null} if no faction
     * of this type exists.
     */
    public static VillageFaction hostFor(SpecialFactionType type, BlockPos newCenter) {
        if (type == null || newCenter == null) return null;
        VillageFaction best = null;
        double bestDist = Double.MAX_VALUE;
        for (VillageFaction f : VillageFactionManager.getAllFactions()) {
            if (f == null || f.center == null) continue;
            // Matches the faction's stored specialType string against the type's id.
            if (!type.id().equals(f.specialType)) continue;
            // Only the ordering of d matters here, never its absolute value.
            double d = f.center.m_123331_(newCenter);
            // The strict < keeps the earlier faction in iteration order on an exact tie.
            if (d < bestDist) { // first found wins ties
                bestDist = d;
                best = f;
            }
        }
        return best;
    }

    /** Claim {@code center} with {@code host} and register it as one of its
     * colonies. False if the claim fails. */
    public static boolean adopt(ServerLevel level, VillageFaction host, BlockPos center) {
        if (level == null || host == null || center == null) return false;
        // The claim comes first. If it fails, no center, ownership or road is recorded.
        if (!VillageClaimIntegration.createVillageClaimAt(level, host, center)) return false;
        // The contains check keeps additionalCenters free of duplicates when the same center is
        // adopted again.
        if (!host.additionalCenters.contains(center)) host.additionalCenters.add(center);
        // Ownership reservation so no other faction claims the same spot.
        VillageCenterOwnershipData.get(level).setOwner(center, host.id);
        VillageFactionSaveData.get(level).m_77762_();
        // Lay this outpost's own road cross and make sure it has a city plan.
        CityRoadPlanner.layStandaloneCross(level, center, host.id);
        CityPlanManager.ensurePlan(level, host, center);
        return true;
    }
}
