package com.example.villagerecruits.economy.materials;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Classification of Minecraft blocks into {@link ResourceFamily} or FREE.
 *
 * <p>Ordinary <b>leaves are FREE</b> (not converted to wood).</p>
 *
 * Order matters (first match wins): FREE keywords -> FREE,
 * beds -> WOOL+WOOD, wool/carpet -> WOOL, sand -> SAND, wood -> WOOD,
 * stone -> STONE, everything else -> FREE (counted in freeBlocks).
 */
public final class MaterialFamilies {

    private MaterialFamilies() {}

    // Wood species.
    private static final String[] WOOD_SPECIES = {
        "oak", "spruce", "birch", "jungle", "acacia", "mangrove", "cherry", "bamboo",
        "crimson", "warped"
    };
    private static final String[] WOOD_KEYWORDS = {
        "plank", "log", "wood", "fence", "barrel", "bookshelf", "chest",
        "crafting_table", "lectern", "loom", "composter", "ladder", "sign",
        "cartography_table", "fletching_table"
    };
    // Stone blocks.
    private static final String[] STONE_KEYWORDS = {
        "stone", "cobble", "andesite", "diorite", "granite", "brick", "deepslate", "gravel",
        "tuff", "basalt", "quartz", "smooth_", "mossy_", "furnace", "smoker",
        "stonecutter", "grindstone", "smithing_table"
    };
    // FREE blocks (no material units; counted in freeBlocks).
    private static final String[] FREE_KEYWORDS = {
        "glass", "dirt", "grass", "podzol", "mycelium", "mud", "farmland", "path",
        "snow", "ice", "water", "clay", "terracotta", "moss_", "leaves", "sapling",
        "flower", "fern", "bush", "vine", "wheat", "crop",
        "poppy", "dandelion", "tulip", "orchid", "allium", "daisy",
        "lilac", "rose", "peony", "sunflower", "cactus", "potted",
        "azalea", "lily", "seagrass", "kelp", "bamboo_sapling", "sweet_berry",
        "torch", "lantern", "campfire",
        "iron", "bell", "anvil", "cauldron", "chain", "brewing_stand", "enchanting_table"
    };

    /** Classify ONE ItemStack into the bill (null/empty -> nothing). */
    public static void accumulate(ItemStack stack, FamilyBill out) {
        if (stack == null || stack.m_41619_() || out == null) return;
        int c = stack.m_41613_();
        if (stack.m_41720_() instanceof BlockItem bi) {
            classify(bi.m_40614_(), c, out);
        } else {
            out.freeBlocks += c;          // an item that isn't a block -> free
        }
    }

    /** Classify ONE Block + count into the bill. */
    public static void classify(Block block, int count, FamilyBill out) {
        if (block == null || count <= 0 || out == null) return;
        String id = pathOf(block);                          // e.g. "oak_planks", "white_wool"

        // This is substring matching against the registry path, for example "mud" makes mud_bricks
        // FREE and "iron" covers every block path containing it. FREE is tested first, so
        // oak_leaves and bamboo_sapling never reach the wood checks.
        for (String k : FREE_KEYWORDS) if (id.contains(k)) { out.freeBlocks += count; return; }   // FREE

        // Example: 3 beds add 3 WOOL and 3 WOOD.
        if (id.endsWith("_bed") || id.equals("bed")) { out.add(ResourceFamily.WOOL, count); out.add(ResourceFamily.WOOD, count); return; }
        if (id.contains("wool") || id.contains("carpet")) { out.add(ResourceFamily.WOOL, count); return; }
        // Sand comes before stone, so sandstone counts as SAND.
        if (id.contains("sand")) { out.add(ResourceFamily.SAND, count); return; }
        // Species names come before keywords, so any block path containing a species name, for
        // example crimson_planks, counts as WOOD.
        for (String s : WOOD_SPECIES) if (id.contains(s)) { out.add(ResourceFamily.WOOD, count); return; }
        for (String k : WOOD_KEYWORDS) if (id.contains(k)) { out.add(ResourceFamily.WOOD, count); return; }
        for (String k : STONE_KEYWORDS) if (id.contains(k)) { out.add(ResourceFamily.STONE, count); return; }

        // unknown block -> FREE
        out.freeBlocks += count;
    }

    /* ================= telemetry helpers ================= */

    /** Short label of a block's family: "FREE", or the bill string for one block. */
    public static String describe(Block block) {
        FamilyBill tmp = new FamilyBill(); classify(block, 1, tmp);
        // classify adds either freeBlocks or units and never both, so a positive freeBlocks means
        // the block is FREE.
        if (tmp.freeBlocks > 0) return "FREE";
        return tmp.toString();
    }

    private static String pathOf(Block block) {
        ResourceLocation rl = ForgeRegistries.BLOCKS.getKey(block);
        return rl == null ? "" : rl.m_135815_();
    }
}
