package com.example.villagerecruits.structures.production;

import com.example.villagerecruits.economy.materials.ResourceFamily;

import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Classifies a harvested item by its registry path: ore, a counted item (meat, grain, leather),
 * a resource family (wood, stone, sand, wool) with units per item, or other.
 */
public final class ProductionYields {

    private ProductionYields() {}

    public enum Kind { FAMILY, ORE, COUNT, OTHER }

    public static final class Value {
        public final Kind kind;
        /** For {@link Kind#FAMILY}. */
        public final ResourceFamily family;
        /** FAMILY: units per item. COUNT: count per item. 0 otherwise. */
        public final int unitsPerItem;
        /** For {@link Kind#COUNT}: "food_meat" | "food_grain" | "leather". */
        public final String counterKey;

        private Value(Kind kind, ResourceFamily family, int unitsPerItem, String counterKey) {
            this.kind = kind;
            this.family = family;
            this.unitsPerItem = unitsPerItem;
            this.counterKey = counterKey;
        }
    }

    /**
     * Shared instances, so ORE and OTHER results allocate nothing.
     */
    private static final Value ORE   = new Value(Kind.ORE,   null, 0, null);
    private static final Value OTHER = new Value(Kind.OTHER, null, 0, null);

    // Classification per Item instance; the result only depends on the item's registry id.
    private static final ConcurrentHashMap<Item, Value> CLASSIFY_CACHE =
            new ConcurrentHashMap<>();
    // Registry id per Item instance; unregistered items are not cached.
    private static final ConcurrentHashMap<Item, String> ITEM_ID_CACHE =
            new ConcurrentHashMap<>();

    // ---- live classification -------------------------------------------------
    public static Value classify(ItemStack stack) {
        if (stack == null || stack.m_41619_()) return OTHER;
        Item item = stack.m_41720_();
        // Get-then-put is not atomic, so two threads may both compute the same item. That is
        // harmless because the result depends only on the item, and both writes store equal
        // values.
        Value cached = CLASSIFY_CACHE.get(item);
        if (cached != null) return cached;
        Value computed = classifyItem(item);
        CLASSIFY_CACHE.put(item, computed);
        return computed;
    }

    private static Value classifyItem(Item item) {
        ResourceLocation rl = ForgeRegistries.ITEMS.getKey(item);
        // Unregistered items classify as OTHER, and unlike itemId() that result is cached.
        if (rl == null) return OTHER;
        // Only the path is matched and the namespace is ignored, so an item from any namespace
        // with the same path classifies the same.
        String path = rl.m_135815_();

        // ORE first.
        if (isOreItem(path)) return ORE;

        // COUNT results are allocated per call, but each item is classified only once because of
        // the cache.
        if (path.equals("leather"))                          return new Value(Kind.COUNT, null, 1, "leather");
        if (path.equals("beef") || path.equals("mutton"))    return new Value(Kind.COUNT, null, 1, "food_meat");
        if (path.equals("wheat"))                            return new Value(Kind.COUNT, null, 1, "food_grain");

        // WOOD (a log/stem = 4 units): an explicit suffix set, so other plants are not swept in.
        if (path.endsWith("_log") || path.endsWith("_wood") || path.endsWith("_stem") || path.endsWith("_hyphae"))
            return new Value(Kind.FAMILY, ResourceFamily.WOOD, 4, null);
        // A plank is 1 unit against 4 for a log or stem. For example, 16 logs yield 64 units and
        // 16 planks yield 16.
        if (path.endsWith("_planks"))                        return new Value(Kind.FAMILY, ResourceFamily.WOOD, 1, null);

        if (isStoneItem(path))                               return new Value(Kind.FAMILY, ResourceFamily.STONE, 1, null);
        // The suffix match also covers variants such as red_sandstone and cut_sandstone.
        if (path.equals("sand") || path.equals("red_sand") || path.endsWith("sandstone"))
                                                             return new Value(Kind.FAMILY, ResourceFamily.SAND,  1, null);
        // The "_wool" suffix covers every coloured wool.
        if (path.endsWith("_wool") || path.equals("wool") )  return new Value(Kind.FAMILY, ResourceFamily.WOOL,  1, null);

        return OTHER;   // everything else
    }

    /** Units a stack yields (FAMILY only), else 0. */
    public static int unitsOf(ItemStack stack) {
        Value v = classify(stack);
        // The result is units per item times the stack count. For example, a stack of 10 logs
        // gives 40. COUNT and ORE stacks give 0.
        return v.kind == Kind.FAMILY ? v.unitsPerItem * stack.m_41613_() : 0;
    }

    /** The registry id ({@code namespace:path}) of the stack's item, or null. */
    public static String itemId(ItemStack stack) {
        if (stack == null || stack.m_41619_()) return null;
        Item item = stack.m_41720_();
        String cached = ITEM_ID_CACHE.get(item);
        if (cached != null) return cached;
        ResourceLocation rl = ForgeRegistries.ITEMS.getKey(item);
        // A null id is not cached, so an unregistered item is looked up again on every call.
        if (rl == null) return null;
        String id = rl.toString();
        ITEM_ID_CACHE.put(item, id);
        return id;
    }

    // ---- item-id predicates ----
    private static boolean isOreItem(String path) {
        return switch (path) {
            case "coal", "raw_iron", "raw_copper", "raw_gold",
                 "diamond", "emerald", "redstone", "lapis_lazuli" -> true;
            default -> false;
        };
    }

    private static boolean isStoneItem(String path) {
        return switch (path) {
            case "cobblestone", "stone", "andesite", "diorite", "granite", "deepslate",
                 "cobbled_deepslate", "tuff", "calcite", "gravel", "flint" -> true;
            default -> false;
        };
    }
}
