package com.example.villagerecruits.economy;

import com.example.villagerecruits.config.VRConfig;
import com.example.villagerecruits.economy.materials.ResourceFamily;
import com.example.villagerecruits.economy.materials.VillageEquipmentStock;
import com.example.villagerecruits.economy.materials.VillageMaterialStock;
import com.example.villagerecruits.faction.VillageFaction;

import java.util.List;

/** The best equipment tier a faction's stocks can pay for. */
public final class VillageEquipmentTiers {

    private VillageEquipmentTiers() {}

    /** Highest tier (3..1) whose configured armour or weapon material the faction holds; 1 when none. */
    public static int bestTierFor(VillageFaction faction) {
        List<List<String>> tiers = List.of(
                List.of(VRConfig.COMMON.TIER3_ARMOR.get(), VRConfig.COMMON.TIER3_WEAPON.get()),
                List.of(VRConfig.COMMON.TIER2_ARMOR.get(), VRConfig.COMMON.TIER2_WEAPON.get()));
        for (int i = 0; i < tiers.size(); i++) {
            for (String material : tiers.get(i)) {
                if (held(faction, material)) return 3 - i;
            }
        }
        return 1;
    }

    /** Whether the faction holds any of the stock a material is paid with. */
    private static boolean held(VillageFaction faction, String material) {
        return switch (material) {
            case "wood" -> VillageMaterialStock.get(faction, ResourceFamily.WOOD) > 0;
            case "stone" -> VillageMaterialStock.get(faction, ResourceFamily.STONE) > 0;
            case "leather" -> VillageEquipmentStock.get(faction, "leather") > 0;
            case "chainmail" -> VillageEquipmentStock.get(faction, "copper_ingot") > 0;
            case "iron" -> VillageEquipmentStock.get(faction, "iron_ingot") > 0;
            case "gold" -> VillageEquipmentStock.get(faction, "gold_ingot") > 0;
            case "diamond" -> VillageEquipmentStock.get(faction, "minecraft:diamond") > 0;
            default -> false;
        };
    }
}
