package com.example.villagerecruits.rebellion;

import com.example.villagerecruits.assessment.FactionAssessment;
import com.example.villagerecruits.assessment.FactionAssessmentManager;
import com.example.villagerecruits.config.VRConfig;
import com.example.villagerecruits.economy.materials.VillageEquipmentStock;
import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.npcgroups.VillageNPCGroupManager;
import com.talhanation.recruits.entities.AbstractRecruitEntity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

/**
 * How ready a village is to rise against its faction, from three pillars in 0..1: poverty (treasury against
 * its reserve, and the garrison's armour and rations, or the food stores when no one is loaded), war (the
 * strength of our enemies against ours) and frontier (enemy garrisons near this village against ours).
 * Each pillar adds at most its weight {@code REBELLION_WEIGHT_*} to the total.
 */
public final class RebellionScore {

    /** Radius within which enemy and own garrisons count for the frontier. */
    static final double LOCAL_RADIUS = 256.0;
    /** Food items a recruit of the faction needs in store. */
    static final int FOOD_PER_RECRUIT = 5;

    private RebellionScore() {}

    public static final class Result {
        public double total, poverty, war, frontier;
        public int treasury, reserve, foodStock, foodNeed;
        /** Averages over the loaded garrison; below 0 when none of it is loaded. */
        public double avgArmor = -1, avgFood = -1;
        public int enemies;
        public double threat, ownStrength, enemyLocal, ownLocal, localRadius = LOCAL_RADIUS;

        public double povertyContribution() { return poverty * VRConfig.COMMON.REBELLION_WEIGHT_POVERTY.get(); }
        public double warContribution() { return war * VRConfig.COMMON.REBELLION_WEIGHT_WAR.get(); }
        public double frontierContribution() { return frontier * VRConfig.COMMON.REBELLION_WEIGHT_FRONTIER.get(); }

        public boolean isOffline() { return avgArmor < 0; }

        /** The pillar weighing most, as the men would name it. */
        public String reason() {
            double p = povertyContribution(), w = warContribution(), f = frontierContribution();
            if (p <= 0 && w <= 0 && f <= 0) return "nothing";
            if (p >= w && p >= f) return "a little hardship";
            return w >= f ? "a war or two" : "a few enemies at the border";
        }
    }

    public static Result compute(ServerLevel level, VillageFaction faction, BlockPos center,
                                 VillageNPCGroupManager.NPCGroup group, FactionAssessment assess) {
        Result r = new Result();
        r.treasury = faction.economyPoints;
        r.reserve = VRConfig.COMMON.ECONOMY_RESERVE_PER_RECRUIT.get() * faction.recruits.size();
        double purse = r.reserve <= 0 ? 0 : 1 - Math.min(1.0, (double) Math.max(0, r.treasury) / r.reserve);

        double armor = 0, food = 0;
        int loaded = 0;
        if (group != null) {
            for (UUID id : group.members) {
                if (level.m_8791_(id) instanceof AbstractRecruitEntity s && s.m_6084_() && !VillageNPCGroupManager.isNonSoldierRecruit(s)) {
                    armor += s.m_21230_();
                    food += s.getHunger();
                    loaded++;
                }
            }
        }
        r.foodStock = VillageEquipmentStock.get(faction, "food_grain") + VillageEquipmentStock.get(faction, "food_meat");
        r.foodNeed = FOOD_PER_RECRUIT * faction.recruits.size();
        double supplies;
        if (loaded > 0) {
            r.avgArmor = armor / loaded;
            r.avgFood = food / loaded;
            supplies = (1 - Math.min(1.0, r.avgArmor / 20.0) + 1 - Math.min(1.0, r.avgFood / 100.0)) / 2;
        } else {
            supplies = r.foodNeed <= 0 ? 0 : 1 - Math.min(1.0, (double) r.foodStock / r.foodNeed);
        }
        r.poverty = (purse + supplies) / 2;

        if (assess != null) {
            r.enemies = assess.enemies.size();
            r.ownStrength = strength(assess);
            r.ownLocal = assess.localStrengthNear(center, LOCAL_RADIUS);
            for (String e : assess.enemies) {
                FactionAssessment enemy = FactionAssessmentManager.get(e);
                if (enemy == null) continue;
                r.threat += strength(enemy);
                r.enemyLocal += enemy.localStrengthNear(center, LOCAL_RADIUS);
            }
        }
        r.war = share(r.threat, r.ownStrength);
        r.frontier = share(r.enemyLocal, r.ownLocal);
        r.total = r.povertyContribution() + r.warContribution() + r.frontierContribution();
        return r;
    }

    private static double strength(FactionAssessment a) {
        return a.garrisons.values().stream().mapToInt(Integer::intValue).sum();
    }

    /** The part of the two forces that is against us. */
    private static double share(double against, double ours) {
        return against <= 0 ? 0 : against / (against + ours);
    }
}
