package com.example.villagerecruits.special.datapack;

import com.example.villagerecruits.economy.materials.FamilyBill;
import com.example.villagerecruits.economy.materials.ResourceFamily;
import com.example.villagerecruits.economy.materials.VillageEquipmentStock;
import com.example.villagerecruits.economy.materials.VillageMaterialStock;
import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.special.SpecialFactionManager;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.server.level.ServerLevel;

/**
 * Cost model for a special-faction unit's gear.
 *
 * <p>A cost is a map of string keys to counts; each key is either:</p>
 * <ul>
 *   <li>a <b>counter id</b> ({@code "iron_ingot"}, {@code "gold_ingot"}, {@code "minecraft:diamond"},
 *       {@code "leather"}, {@code "food_grain"}, {@code "food_meat"}, …) counted against
 *       {@link VillageEquipmentStock}, or</li>
 *   <li>a <b>resource-family id</b> (anything {@link ResourceFamily#parse} accepts) scored against
 *       {@link VillageMaterialStock} through a {@link FamilyBill}.</li>
 * </ul>
 *
 * <p>The counter vocabulary is <b>open</b>: an unknown counter still parses and is still debited;
 * {@link #unknownCounters()} only reports it.</p>
 *
 * <p>All amounts are scaled by {@link SpecialFactionManager#scaleCost} for the paying faction.</p>
 */
public final class GearCost {

    /** Known counter ids; unknown ids still parse and are still debited. */
    private static final List<String> KNOWN_COUNTER_ORDER = List.of(
            "iron_ingot",
            "gold_ingot",
            "copper_ingot",
            "minecraft:diamond",
            "leather",
            "food_grain",
            "food_meat");

    /**
     * Hash-set copy of the ordered list, used only for membership tests in unknownCounters().
     */
    private static final Set<String> KNOWN_COUNTERS = Set.copyOf(KNOWN_COUNTER_ORDER);


    /** The known counter ids, in a fixed order. */
    public static List<String> knownCounters() { return KNOWN_COUNTER_ORDER; }

    /**
     * Insertion order is kept, so spend, refund, toString and unknownCounters walk counters in the
     * order the raw map gave them.
     */
    private final Map<String, Integer> counters = new LinkedHashMap<>();
    /**
     * EnumMap iterates in the enum's declaration order, whatever order the raw map used.
     */
    private final EnumMap<ResourceFamily, Integer> families = new EnumMap<>(ResourceFamily.class);

    /**
     * Build a cost from a raw {@code counter/family → count} map. Keys that name a
     * {@link ResourceFamily} are scored against materials; everything else is kept as an equipment
     * counter id and resolved against {@link VillageEquipmentStock}.
     */
    public static GearCost of(Map<String, Integer> raw) {
        GearCost c = new GearCost();
        // A null map gives an empty cost, for which isEmpty() is true and spend/refund touch
        // nothing.
        if (raw == null) return c;
        for (Map.Entry<String, Integer> e : raw.entrySet()) {
            // Null keys, null counts and counts of zero or below are dropped without a warning, so
            // a negative entry can never become a credit.
            if (e.getKey() == null || e.getValue() == null || e.getValue() <= 0) continue;
            // Family parsing wins: a key that ResourceFamily.parse accepts is never treated as a
            // counter, even if it also looks like one.
            ResourceFamily fam = ResourceFamily.parse(e.getKey());
            if (fam != null) {
                // Merging sums the counts of different keys that parse to the same family.
                c.families.merge(fam, e.getValue(), Integer::sum);
            } else {
                c.counters.merge(e.getKey(), e.getValue(), Integer::sum);
            }
        }
        return c;
    }

    /** The counter ids that are NOT in the known vocabulary (informational; still debited). */
    public List<String> unknownCounters() {
        List<String> out = new ArrayList<>();
        for (String k : counters.keySet()) if (!KNOWN_COUNTERS.contains(k)) out.add(k);
        return out;
    }

    public boolean isEmpty() { return counters.isEmpty() && families.isEmpty(); }

    /**
     * Each family is scaled on its own before it goes into the bill, and the bill is rebuilt on
     * every call.
     */
    private FamilyBill bill(VillageFaction faction) {
        FamilyBill b = new FamilyBill();
        for (Map.Entry<ResourceFamily, Integer> e : families.entrySet()) {
            b.add(e.getKey(), SpecialFactionManager.scaleCost(faction, e.getValue()));
        }
        return b;
    }

    /** Can this faction afford the whole cost right now (every counter + every family share)? */
    public boolean canAfford(VillageFaction faction) {
        // Returns false at the first counter the stock cannot cover; the material stock is then
        // never consulted.
        for (Map.Entry<String, Integer> e : counters.entrySet()) {
            if (!VillageEquipmentStock.canAfford(faction, e.getKey(),
                    SpecialFactionManager.scaleCost(faction, e.getValue()))) return false;
        }
        // With no families, the material stock is not asked at all.
        return families.isEmpty() || VillageMaterialStock.canAfford(faction, bill(faction));
    }

    /** Debit the whole cost. Callers check {@link #canAfford} first. */
    public void spend(ServerLevel level, VillageFaction faction) {
        // Counters are debited before families, and nothing here checks affordability.
        for (Map.Entry<String, Integer> e : counters.entrySet()) {
            VillageEquipmentStock.spend(level, faction, e.getKey(),
                    SpecialFactionManager.scaleCost(faction, e.getValue()));
        }
        if (!families.isEmpty()) VillageMaterialStock.spend(level, faction, bill(faction));
    }

    /** Credit the whole cost back. */
    public void refund(ServerLevel level, VillageFaction faction) {
        // This mirrors spend with the same scaling. The amounts match what was spent only if
        // scaleCost gives the same result for this faction at both times.
        for (Map.Entry<String, Integer> e : counters.entrySet()) {
            VillageEquipmentStock.add(level, faction, e.getKey(),
                    SpecialFactionManager.scaleCost(faction, e.getValue()));
        }
        if (!families.isEmpty()) VillageMaterialStock.refund(level, faction, bill(faction));
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Integer> e : counters.entrySet()) {
            sb.append(e.getValue()).append(' ').append(e.getKey()).append(' ');
        }
        for (Map.Entry<ResourceFamily, Integer> e : families.entrySet()) {
            sb.append(e.getValue()).append(' ')
                    .append(e.getKey().name().toLowerCase(Locale.ROOT)).append(' ');
        }
        // trim drops the trailing separator; an empty cost prints "". Example: {iron_ingot: 3,
        // minecraft:diamond: 1} prints "3 iron_ingot 1 minecraft:diamond".
        return sb.toString().trim();
    }
}
