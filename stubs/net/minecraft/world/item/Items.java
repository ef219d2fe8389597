// Stand-in for Minecraft's Items (not served by any registry): only the members this mod calls.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.registries.ForgeRegistries;

/** The vanilla items the mod names, each registered under its minecraft: id in ForgeRegistries.ITEMS. */
public class Items {
    public static final Item f_41852_ = item("air"); // AIR
    public static final Item f_41963_ = register("ladder", new BlockItem(Blocks.f_50155_, new Item.Properties())); // LADDER
    /**
     * Torch here is a plain BlockItem for the standing torch only, unlike Minecraft, whose torch
     * item is a StandingAndWallBlockItem that also places the wall torch.
     */
    public static final Item f_42000_ = register("torch", new BlockItem(Blocks.f_50081_, new Item.Properties())); // TORCH

    public static final Item f_42420_ = sword("wooden_sword", Tiers.WOOD); // WOODEN_SWORD
    public static final Item f_42425_ = sword("stone_sword", Tiers.STONE); // STONE_SWORD
    public static final Item f_42430_ = sword("golden_sword", Tiers.GOLD); // GOLDEN_SWORD
    public static final Item f_42383_ = sword("iron_sword", Tiers.IRON); // IRON_SWORD
    public static final Item f_42388_ = sword("diamond_sword", Tiers.DIAMOND); // DIAMOND_SWORD
    public static final Item f_42393_ = sword("netherite_sword", Tiers.NETHERITE); // NETHERITE_SWORD

    public static final Item f_42423_ = axe("wooden_axe", Tiers.WOOD, 6f, -3.2f); // WOODEN_AXE
    public static final Item f_42428_ = axe("stone_axe", Tiers.STONE, 7f, -3.2f); // STONE_AXE
    public static final Item f_42433_ = axe("golden_axe", Tiers.GOLD, 6f, -3.0f); // GOLDEN_AXE
    public static final Item f_42386_ = axe("iron_axe", Tiers.IRON, 6f, -3.1f); // IRON_AXE
    public static final Item f_42391_ = axe("diamond_axe", Tiers.DIAMOND, 5f, -3.0f); // DIAMOND_AXE
    public static final Item f_42396_ = axe("netherite_axe", Tiers.NETHERITE, 5f, -3.0f); // NETHERITE_AXE

    // pickaxes: what the miner digs with (given with /give)
    public static final Item f_42422_ = pickaxe("wooden_pickaxe", Tiers.WOOD); // WOODEN_PICKAXE
    public static final Item f_42427_ = pickaxe("stone_pickaxe", Tiers.STONE); // STONE_PICKAXE
    public static final Item f_42385_ = pickaxe("iron_pickaxe", Tiers.IRON); // IRON_PICKAXE
    public static final Item f_42390_ = pickaxe("diamond_pickaxe", Tiers.DIAMOND); // DIAMOND_PICKAXE

    public static final Item f_42384_ = register("iron_shovel", new ShovelItem(Tiers.IRON, 1.5f, -3.0f, new Item.Properties())); // IRON_SHOVEL

    public static final Item f_42407_ = armor("leather_helmet", ArmorMaterials.LEATHER, ArmorItem.Type.HELMET); // LEATHER_HELMET
    public static final Item f_42408_ = armor("leather_chestplate", ArmorMaterials.LEATHER, ArmorItem.Type.CHESTPLATE); // LEATHER_CHESTPLATE
    public static final Item f_42462_ = armor("leather_leggings", ArmorMaterials.LEATHER, ArmorItem.Type.LEGGINGS); // LEATHER_LEGGINGS
    public static final Item f_42463_ = armor("leather_boots", ArmorMaterials.LEATHER, ArmorItem.Type.BOOTS); // LEATHER_BOOTS
    public static final Item f_42464_ = armor("chainmail_helmet", ArmorMaterials.CHAIN, ArmorItem.Type.HELMET); // CHAINMAIL_HELMET
    public static final Item f_42465_ = armor("chainmail_chestplate", ArmorMaterials.CHAIN, ArmorItem.Type.CHESTPLATE); // CHAINMAIL_CHESTPLATE
    public static final Item f_42466_ = armor("chainmail_leggings", ArmorMaterials.CHAIN, ArmorItem.Type.LEGGINGS); // CHAINMAIL_LEGGINGS
    public static final Item f_42467_ = armor("chainmail_boots", ArmorMaterials.CHAIN, ArmorItem.Type.BOOTS); // CHAINMAIL_BOOTS
    public static final Item f_42468_ = armor("iron_helmet", ArmorMaterials.IRON, ArmorItem.Type.HELMET); // IRON_HELMET
    public static final Item f_42469_ = armor("iron_chestplate", ArmorMaterials.IRON, ArmorItem.Type.CHESTPLATE); // IRON_CHESTPLATE
    public static final Item f_42470_ = armor("iron_leggings", ArmorMaterials.IRON, ArmorItem.Type.LEGGINGS); // IRON_LEGGINGS
    public static final Item f_42471_ = armor("iron_boots", ArmorMaterials.IRON, ArmorItem.Type.BOOTS); // IRON_BOOTS
    public static final Item f_42472_ = armor("diamond_helmet", ArmorMaterials.DIAMOND, ArmorItem.Type.HELMET); // DIAMOND_HELMET
    public static final Item f_42473_ = armor("diamond_chestplate", ArmorMaterials.DIAMOND, ArmorItem.Type.CHESTPLATE); // DIAMOND_CHESTPLATE
    public static final Item f_42474_ = armor("diamond_leggings", ArmorMaterials.DIAMOND, ArmorItem.Type.LEGGINGS); // DIAMOND_LEGGINGS
    public static final Item f_42475_ = armor("diamond_boots", ArmorMaterials.DIAMOND, ArmorItem.Type.BOOTS); // DIAMOND_BOOTS
    public static final Item f_42476_ = armor("golden_helmet", ArmorMaterials.GOLD, ArmorItem.Type.HELMET); // GOLDEN_HELMET
    public static final Item f_42477_ = armor("golden_chestplate", ArmorMaterials.GOLD, ArmorItem.Type.CHESTPLATE); // GOLDEN_CHESTPLATE
    public static final Item f_42478_ = armor("golden_leggings", ArmorMaterials.GOLD, ArmorItem.Type.LEGGINGS); // GOLDEN_LEGGINGS
    public static final Item f_42479_ = armor("golden_boots", ArmorMaterials.GOLD, ArmorItem.Type.BOOTS); // GOLDEN_BOOTS
    /**
     * Netherite items here are built without the fire resistance Minecraft gives them, so nothing
     * in this stub keeps them from burning.
     */
    public static final Item f_42480_ = armor("netherite_helmet", ArmorMaterials.NETHERITE, ArmorItem.Type.HELMET); // NETHERITE_HELMET
    public static final Item f_42481_ = armor("netherite_chestplate", ArmorMaterials.NETHERITE, ArmorItem.Type.CHESTPLATE); // NETHERITE_CHESTPLATE
    public static final Item f_42482_ = armor("netherite_leggings", ArmorMaterials.NETHERITE, ArmorItem.Type.LEGGINGS); // NETHERITE_LEGGINGS
    public static final Item f_42483_ = armor("netherite_boots", ArmorMaterials.NETHERITE, ArmorItem.Type.BOOTS); // NETHERITE_BOOTS

    public static final Item f_42411_ = register("bow", new BowItem(new Item.Properties().m_41503_(384))); // BOW
    public static final Item f_42717_ = register("crossbow", new CrossbowItem(new Item.Properties().m_41503_(465))); // CROSSBOW
    public static final Item f_42740_ = register("shield", new ShieldItem(new Item.Properties().m_41503_(336))); // SHIELD

    /**
     * These foods are plain Items with no food properties in this stub, so none can be eaten,
     * unlike Minecraft, where bread, carrot, potato, dried kelp, cooked beef and cooked mutton are
     * edible and carrot and potato also plant crops.
     */
    public static final Item f_42406_ = item("bread"); // BREAD
    public static final Item f_42619_ = item("carrot"); // CARROT
    public static final Item f_42620_ = item("potato"); // POTATO
    public static final Item f_42576_ = item("dried_kelp"); // DRIED_KELP
    public static final Item f_42580_ = item("cooked_beef"); // COOKED_BEEF
    public static final Item f_42659_ = item("cooked_mutton"); // COOKED_MUTTON
    public static final Item f_42616_ = item("emerald"); // EMERALD
    public static final Item f_42660_ = banners(); // WHITE_BANNER

    /** The 16 minecraft:<colour>_banner items; returns the white one. */
    private static Item banners() {
        // Each banner item here is given no banner block, unlike Minecraft, where each colour's
        // item places its standing or wall banner block.
        for (DyeColor c : DyeColor.values()) register(c.m_41065_() + "_banner", new BannerItem(new Item.Properties()));
        return ForgeRegistries.ITEMS.getValue(new ResourceLocation("minecraft", "white_banner"));
    }
    static { for (String id : new String[]{"wheat", "beef", "leather", "raw_iron"}) item(id); } // named by id (production yields)

    private static Item item(String path) { return register(path, new Item(new Item.Properties())); }

    private static Item sword(String path, Tiers tier) {
        return register(path, new SwordItem(tier, 3, -2.4f, new Item.Properties()));
    }

    private static Item axe(String path, Tiers tier, float damage, float speed) {
        return register(path, new AxeItem(tier, damage, speed, new Item.Properties()));
    }

    private static Item pickaxe(String path, Tiers tier) {
        return register(path, new PickaxeItem(tier, 1, -2.8f, new Item.Properties()));
    }

    private static Item armor(String path, ArmorMaterials material, ArmorItem.Type type) {
        return register(path, new ArmorItem(material, type, new Item.Properties()));
    }

    private static Item register(String path, Item item) {
        ForgeRegistries.ITEMS.register(new ResourceLocation("minecraft", path), item);
        return item;
    }
}
