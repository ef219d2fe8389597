// Stand-in for Forge's ForgeRegistries (not served by any registry): only the members this mod calls.
package net.minecraftforge.registries;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;

import java.util.Set;

/** The game's registries; each fills itself on first read from the classes that register its entries. */
public class ForgeRegistries {
    private static final ResourceLocation AIR = new ResourceLocation("minecraft", "air");

    public static final IForgeRegistry<Block> BLOCKS =
            new ForgeRegistry<>("block", AIR, () -> {
                load("net.minecraft.world.level.block.Blocks");
                load("com.talhanation.recruits.init.ModBlocks");
            });
    public static final IForgeRegistry<Item> ITEMS = new ForgeRegistry<>("item", AIR, ForgeRegistries::bootstrapItems);
    public static final IForgeRegistry<EntityType<?>> ENTITY_TYPES = new ForgeRegistry<>("entity_type", null, () -> {
        load("net.minecraft.world.entity.EntityType");
        // the mods' own types register when their holders load, as their DeferredRegisters do at mod construction
        load("com.talhanation.recruits.init.ModEntityTypes");
        load("com.talhanation.workers.init.ModEntityTypes");
    });
    /** Only mods register here (through a DeferredRegister); the vanilla block entities have no type in the stand-in. */
    public static final IForgeRegistry<BlockEntityType<?>> BLOCK_ENTITY_TYPES = new ForgeRegistry<>("block_entity_type", null, () -> {});
    public static final IForgeRegistry<Enchantment> ENCHANTMENTS =
            new ForgeRegistry<>("enchantment", null, () -> load("net.minecraft.world.item.enchantment.Enchantments"));
    public static final IForgeRegistry<MobEffect> MOB_EFFECTS =
            new ForgeRegistry<>("mob_effect", null, () -> load("net.minecraft.world.effect.MobEffects"));

    /** Blocks that have no item form. */
    private static final Set<String> NO_ITEM = Set.of("air", "water", "lava", "fire", "wall_torch");

    private static void bootstrapItems() {
        load("net.minecraft.world.item.Items");
        // as vanilla, every other block gets a BlockItem under its own id
        for (Block block : BLOCKS.getValues()) {
            ResourceLocation id = BLOCKS.getKey(block);
            String path = id.m_135815_();
            if (NO_ITEM.contains(path) || path.endsWith("_wall_torch") || path.startsWith("potted_")) continue;
            if (((ForgeRegistry<Item>) ITEMS).hasKey(id)) continue;
            ITEMS.register(id, new BlockItem(block, new Item.Properties()));
        }
    }

    private static void load(String className) {
        try {
            Class.forName(className, true, ForgeRegistries.class.getClassLoader());
        } catch (ClassNotFoundException ignored) {
            // that mod's types are not on the classpath
        }
    }
}
