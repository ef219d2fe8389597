package com.example.villagerecruits.client.faction;

import com.example.villagerecruits.economy.materials.ResourceFamily;
import com.example.villagerecruits.special.datapack.GearCost;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * The cost keys a faction may charge for a piece of gear, and what produces each one.
 *
 * The list is read from {@link GearCost#knownCounters()} so it cannot drift from it; the
 * resource families are appended after it as lowercase names.
 *
 * The producer text tells the player what the village has to have built before it can
 * pay with that key.
 */
@OnlyIn(Dist.CLIENT)
final class CostKeys {

    private CostKeys() {}

    /** Built once, when the class is first used. */
    private static final List<String> ALL = build();

    private static List<String> build() {
        List<String> out = new ArrayList<>(GearCost.knownCounters());
        // Locale.ROOT keeps the lowercase names the same under any default locale; the counters
        // come first in their own order, then the families in enum order.
        for (ResourceFamily f : ResourceFamily.values()) out.add(f.name().toLowerCase(Locale.ROOT));
        // The copy can't be modified, so callers of all() share one fixed list; duplicates between
        // counters and families are not removed.
        return List.copyOf(out);
    }

    static List<String> all() {
        return ALL;
    }

    static boolean isKnown(String key) {
        return ALL.contains(key);
    }

    /** Drops any namespace and turns underscores into spaces, e.g. {@code minecraft:stone} reads as {@code stone}. */
    static String label(String key) {
        if (key == null) return "?";
        String s = key;
        int colon = s.indexOf(':');
        // Only the first colon splits, e.g. minecraft:iron_ingot reads as iron ingot.
        if (colon >= 0) s = s.substring(colon + 1);
        return s.replace('_', ' ');
    }

    /**
     * What has to exist before this can be paid with, or "nothing produces this" for a
     * key no building produces.
     */
    static String producedBy(String key) {
        if (key == null) return "";
        // Matching is exact and case-sensitive: minecraft:diamond has a case of its own, but a
        // bare diamond falls to the default.
        return switch (key) {
            case "minecraft:diamond" -> "mine";
            case "food_grain" -> "wheat farm";
            case "food_meat", "leather" -> "cow pen";
            case "wool" -> "sheep pen";
            case "wood" -> "lumber camp";
            case "stone", "sand" -> "mine";
            case "iron_ingot", "gold_ingot", "copper_ingot" -> "mine + forge";
            default -> "nothing produces this";
        };
    }
}
