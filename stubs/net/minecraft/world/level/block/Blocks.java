// Stand-in for Minecraft's Blocks (not served by any registry): only the members this mod calls.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraftforge.common.Tags;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The blocks of the stand-in world, each registered in ForgeRegistries.BLOCKS under its Minecraft id:
 * those the mod names (SRG fields), the flat world's ground, and what villages are built of
 * with /setblock (beds, bell, job-site blocks, doors, water) plus some ores for miners.
 */
public final class Blocks {
    private Blocks() {}

    public static final Block f_50016_ = register("air", new Block(Block.Properties.of().air())); // AIR
    public static final Block STONE = register("stone", new Block(Block.Properties.of().strength(1.5f).requiresCorrectToolForDrops().drops("minecraft:cobblestone")));
    public static final Block f_50440_ = register("grass_block", new Block(Block.Properties.of().strength(0.6f).sound(SoundType.GRASS).drops("minecraft:dirt"))); // GRASS_BLOCK
    public static final Block f_50493_ = register("dirt", new Block(Block.Properties.of().strength(0.5f).sound(SoundType.GRAVEL))); // DIRT
    public static final Block f_50546_ = register("coarse_dirt", new Block(Block.Properties.of().strength(0.5f).sound(SoundType.GRAVEL))); // COARSE_DIRT
    public static final Block f_152549_ = register("rooted_dirt", new Block(Block.Properties.of().strength(0.5f).sound(SoundType.ROOTED_DIRT))); // ROOTED_DIRT
    /**
     * A plain Block with a fixed 15/16-high box. It has no moisture property, unlike Minecraft's
     * farmland, which dries out and turns back to dirt.
     */
    public static final Block f_50093_ = register("farmland", new Block(Block.Properties.of().strength(0.6f).sound(SoundType.GRAVEL).shape(Shapes.box(0, 0, 0, 1, 15 / 16.0, 1)).drops("minecraft:dirt"))); // FARMLAND
    public static final Block f_152481_ = register("dirt_path", new Block(Block.Properties.of().strength(0.65f).sound(SoundType.GRASS).shape(Shapes.box(0, 0, 0, 1, 15 / 16.0, 1)).drops("minecraft:dirt"))); // DIRT_PATH
    public static final Block f_50652_ = register("cobblestone", new Block(Block.Properties.of().strength(2.0f).requiresCorrectToolForDrops())); // COBBLESTONE
    public static final Block SAND = register("sand", new Block(Block.Properties.of().strength(0.5f).sound(SoundType.SAND)));
    public static final Block f_49992_ = SAND; // SAND
    public static final Block f_50069_ = STONE; // STONE
    /**
     * A plain Block here. Minecraft's cactus grows and hurts entities that touch it; this one has
     * no such behavior of its own.
     */
    public static final Block f_50128_ = register("cactus", new Block(Block.Properties.of().strength(0.4f).sound(SoundType.WOOL).shape(Shapes.box(1 / 16.0, 0, 1 / 16.0, 15 / 16.0, 15 / 16.0, 15 / 16.0)))); // CACTUS
    /**
     * A plain Block with no growth or survival logic of its own. Minecraft's sugar cane grows
     * upward and needs water beside the block under it.
     */
    public static final Block f_50130_ = register("sugar_cane", new Block(Block.Properties.of().strength(0f).sound(SoundType.GRASS).noCollission())); // SUGAR_CANE
    public static final Block GRAVEL = register("gravel", new Block(Block.Properties.of().strength(0.6f).sound(SoundType.GRAVEL)));
    public static final Block f_49994_ = GRAVEL; // GRAVEL
    public static final Block f_50062_ = register("sandstone", new Block(Block.Properties.of().strength(0.8f).requiresCorrectToolForDrops())); // SANDSTONE
    public static final Block f_50394_ = register("red_sandstone", new Block(Block.Properties.of().strength(0.8f).requiresCorrectToolForDrops())); // RED_SANDSTONE
    public static final Block f_50222_ = register("stone_bricks", new Block(Block.Properties.of().strength(1.5f).requiresCorrectToolForDrops())); // STONE_BRICKS
    public static final Block f_50223_ = register("mossy_stone_bricks", new Block(Block.Properties.of().strength(1.5f).requiresCorrectToolForDrops())); // MOSSY_STONE_BRICKS
    public static final Block f_50224_ = register("cracked_stone_bricks", new Block(Block.Properties.of().strength(1.5f).requiresCorrectToolForDrops())); // CRACKED_STONE_BRICKS
    public static final Block f_50225_ = register("chiseled_stone_bricks", new Block(Block.Properties.of().strength(1.5f).requiresCorrectToolForDrops())); // CHISELED_STONE_BRICKS
    public static final Block f_50074_ = register("gold_block", new Block(Block.Properties.of().strength(3.0f).sound(SoundType.METAL).requiresCorrectToolForDrops())); // GOLD_BLOCK
    /**
     * Glass uses the stone sound here, while Minecraft's glass has its own glass sound.
     */
    public static final Block GLASS = register("glass", new Block(Block.Properties.of().strength(0.3f).sound(SoundType.STONE).noLootTable()));
    public static final Block WHITE_WOOL = register("white_wool", new Block(Block.Properties.of().strength(0.8f).sound(SoundType.WOOL)));
    public static final Block f_50705_ = register("oak_planks", new Block(Block.Properties.of().strength(2.0f).sound(SoundType.WOOD)), BlockTags.f_13090_); // OAK_PLANKS
    public static final Block f_50741_ = register("spruce_planks", new Block(Block.Properties.of().strength(2.0f).sound(SoundType.WOOD)), BlockTags.f_13090_); // SPRUCE_PLANKS
    public static final Block f_50742_ = register("birch_planks", new Block(Block.Properties.of().strength(2.0f).sound(SoundType.WOOD)), BlockTags.f_13090_); // BIRCH_PLANKS
    public static final Block f_50743_ = register("jungle_planks", new Block(Block.Properties.of().strength(2.0f).sound(SoundType.WOOD)), BlockTags.f_13090_); // JUNGLE_PLANKS
    public static final Block f_50744_ = register("acacia_planks", new Block(Block.Properties.of().strength(2.0f).sound(SoundType.WOOD)), BlockTags.f_13090_); // ACACIA_PLANKS
    public static final Block f_50745_ = register("dark_oak_planks", new Block(Block.Properties.of().strength(2.0f).sound(SoundType.WOOD)), BlockTags.f_13090_); // DARK_OAK_PLANKS
    public static final Block f_220865_ = register("mangrove_planks", new Block(Block.Properties.of().strength(2.0f).sound(SoundType.WOOD)), BlockTags.f_13090_); // MANGROVE_PLANKS
    public static final Block f_271304_ = register("cherry_planks", new Block(Block.Properties.of().strength(2.0f).sound(SoundType.CHERRY_WOOD)), BlockTags.f_13090_); // CHERRY_PLANKS
    public static final Block f_244477_ = register("bamboo_planks", new Block(Block.Properties.of().strength(2.0f).sound(SoundType.BAMBOO_WOOD)), BlockTags.f_13090_); // BAMBOO_PLANKS
    public static final Block f_50655_ = register("crimson_planks", new Block(Block.Properties.of().strength(2.0f).sound(SoundType.NETHER_WOOD)), BlockTags.f_13090_); // CRIMSON_PLANKS
    public static final Block f_50656_ = register("warped_planks", new Block(Block.Properties.of().strength(2.0f).sound(SoundType.NETHER_WOOD)), BlockTags.f_13090_); // WARPED_PLANKS
    /**
     * A plain Block without the axis property that Minecraft's log has, so this log cannot be laid
     * on its side.
     */
    public static final Block OAK_LOG = register("oak_log", new Block(Block.Properties.of().strength(2.0f).sound(SoundType.WOOD)), BlockTags.f_13106_);
    /**
     * A plain Block with no distance or persistence state and no loot at all. Minecraft's leaves
     * decay away from logs and can drop saplings, sticks or apples.
     */
    public static final Block OAK_LEAVES = register("oak_leaves", new Block(Block.Properties.of().strength(0.2f).sound(SoundType.GRASS).noLootTable()), BlockTags.f_13035_);
    public static final Block f_50086_ = register("oak_stairs", new StairBlock(Block.Properties.of().strength(2.0f).sound(SoundType.WOOD))); // OAK_STAIRS
    public static final Block f_50269_ = register("spruce_stairs", new StairBlock(Block.Properties.of().strength(2.0f).sound(SoundType.WOOD))); // SPRUCE_STAIRS
    public static final Block f_50270_ = register("birch_stairs", new StairBlock(Block.Properties.of().strength(2.0f).sound(SoundType.WOOD))); // BIRCH_STAIRS
    public static final Block f_50271_ = register("jungle_stairs", new StairBlock(Block.Properties.of().strength(2.0f).sound(SoundType.WOOD))); // JUNGLE_STAIRS
    public static final Block f_50372_ = register("acacia_stairs", new StairBlock(Block.Properties.of().strength(2.0f).sound(SoundType.WOOD))); // ACACIA_STAIRS
    public static final Block f_50373_ = register("dark_oak_stairs", new StairBlock(Block.Properties.of().strength(2.0f).sound(SoundType.WOOD))); // DARK_OAK_STAIRS
    public static final Block f_220848_ = register("mangrove_stairs", new StairBlock(Block.Properties.of().strength(2.0f).sound(SoundType.WOOD))); // MANGROVE_STAIRS
    public static final Block f_271206_ = register("cherry_stairs", new StairBlock(Block.Properties.of().strength(2.0f).sound(SoundType.WOOD))); // CHERRY_STAIRS
    public static final Block f_50132_ = register("oak_fence", new FenceBlock(Block.Properties.of().strength(2.0f).sound(SoundType.WOOD))); // OAK_FENCE
    public static final Block f_50479_ = register("spruce_fence", new FenceBlock(Block.Properties.of().strength(2.0f).sound(SoundType.WOOD))); // SPRUCE_FENCE
    public static final Block f_50480_ = register("birch_fence", new FenceBlock(Block.Properties.of().strength(2.0f).sound(SoundType.WOOD))); // BIRCH_FENCE
    public static final Block f_50481_ = register("jungle_fence", new FenceBlock(Block.Properties.of().strength(2.0f).sound(SoundType.WOOD))); // JUNGLE_FENCE
    public static final Block f_50482_ = register("acacia_fence", new FenceBlock(Block.Properties.of().strength(2.0f).sound(SoundType.WOOD))); // ACACIA_FENCE
    public static final Block f_50483_ = register("dark_oak_fence", new FenceBlock(Block.Properties.of().strength(2.0f).sound(SoundType.WOOD))); // DARK_OAK_FENCE
    public static final Block f_220852_ = register("mangrove_fence", new FenceBlock(Block.Properties.of().strength(2.0f).sound(SoundType.WOOD))); // MANGROVE_FENCE
    public static final Block f_271219_ = register("cherry_fence", new FenceBlock(Block.Properties.of().strength(2.0f).sound(SoundType.WOOD))); // CHERRY_FENCE
    public static final Block OAK_FENCE_GATE = register("oak_fence_gate", new FenceGateBlock(Block.Properties.of().strength(2.0f).sound(SoundType.WOOD)));
    public static final Block OAK_DOOR = register("oak_door", new DoorBlock(Block.Properties.of().strength(3.0f).sound(SoundType.WOOD)));
    public static final Block f_50081_ = register("torch", new TorchBlock(Block.Properties.of().strength(0f).sound(SoundType.WOOD).noCollission())); // TORCH
    public static final Block f_50082_ = register("wall_torch", new WallTorchBlock(Block.Properties.of().strength(0f).sound(SoundType.WOOD).noCollission().drops("minecraft:torch"))); // WALL_TORCH
    public static final Block f_50155_ = register("ladder", new LadderBlock(Block.Properties.of().strength(0.4f).sound(SoundType.LADDER))); // LADDER
    public static final Block f_50087_ = register("chest", new ChestBlock(Block.Properties.of().strength(2.5f).sound(SoundType.WOOD).shape(Shapes.box(1 / 16.0, 0, 1 / 16.0, 15 / 16.0, 14 / 16.0, 15 / 16.0)))); // CHEST
    public static final Block WATER = register("water", new LiquidBlock(Fluids.WATER, Block.Properties.of().strength(100f).noCollission().replaceable().noLootTable()));
    public static final Block LAVA = register("lava", new LiquidBlock(Fluids.LAVA, Block.Properties.of().strength(100f).noCollission().replaceable().noLootTable()));
    public static final Block WHITE_BED = register("white_bed", new BedBlock(Block.Properties.of().strength(0.2f).sound(SoundType.WOOD).shape(Shapes.box(0, 0, 0, 1, 9 / 16.0, 1))));
    public static final Block ORANGE_BED = register("orange_bed", new BedBlock(Block.Properties.of().strength(0.2f).sound(SoundType.WOOD).shape(Shapes.box(0, 0, 0, 1, 9 / 16.0, 1))));
    public static final Block MAGENTA_BED = register("magenta_bed", new BedBlock(Block.Properties.of().strength(0.2f).sound(SoundType.WOOD).shape(Shapes.box(0, 0, 0, 1, 9 / 16.0, 1))));
    public static final Block LIGHT_BLUE_BED = register("light_blue_bed", new BedBlock(Block.Properties.of().strength(0.2f).sound(SoundType.WOOD).shape(Shapes.box(0, 0, 0, 1, 9 / 16.0, 1))));
    public static final Block YELLOW_BED = register("yellow_bed", new BedBlock(Block.Properties.of().strength(0.2f).sound(SoundType.WOOD).shape(Shapes.box(0, 0, 0, 1, 9 / 16.0, 1))));
    public static final Block LIME_BED = register("lime_bed", new BedBlock(Block.Properties.of().strength(0.2f).sound(SoundType.WOOD).shape(Shapes.box(0, 0, 0, 1, 9 / 16.0, 1))));
    public static final Block PINK_BED = register("pink_bed", new BedBlock(Block.Properties.of().strength(0.2f).sound(SoundType.WOOD).shape(Shapes.box(0, 0, 0, 1, 9 / 16.0, 1))));
    public static final Block GRAY_BED = register("gray_bed", new BedBlock(Block.Properties.of().strength(0.2f).sound(SoundType.WOOD).shape(Shapes.box(0, 0, 0, 1, 9 / 16.0, 1))));
    public static final Block LIGHT_GRAY_BED = register("light_gray_bed", new BedBlock(Block.Properties.of().strength(0.2f).sound(SoundType.WOOD).shape(Shapes.box(0, 0, 0, 1, 9 / 16.0, 1))));
    public static final Block CYAN_BED = register("cyan_bed", new BedBlock(Block.Properties.of().strength(0.2f).sound(SoundType.WOOD).shape(Shapes.box(0, 0, 0, 1, 9 / 16.0, 1))));
    public static final Block PURPLE_BED = register("purple_bed", new BedBlock(Block.Properties.of().strength(0.2f).sound(SoundType.WOOD).shape(Shapes.box(0, 0, 0, 1, 9 / 16.0, 1))));
    public static final Block BLUE_BED = register("blue_bed", new BedBlock(Block.Properties.of().strength(0.2f).sound(SoundType.WOOD).shape(Shapes.box(0, 0, 0, 1, 9 / 16.0, 1))));
    public static final Block BROWN_BED = register("brown_bed", new BedBlock(Block.Properties.of().strength(0.2f).sound(SoundType.WOOD).shape(Shapes.box(0, 0, 0, 1, 9 / 16.0, 1))));
    public static final Block GREEN_BED = register("green_bed", new BedBlock(Block.Properties.of().strength(0.2f).sound(SoundType.WOOD).shape(Shapes.box(0, 0, 0, 1, 9 / 16.0, 1))));
    public static final Block RED_BED = register("red_bed", new BedBlock(Block.Properties.of().strength(0.2f).sound(SoundType.WOOD).shape(Shapes.box(0, 0, 0, 1, 9 / 16.0, 1))));
    public static final Block BLACK_BED = register("black_bed", new BedBlock(Block.Properties.of().strength(0.2f).sound(SoundType.WOOD).shape(Shapes.box(0, 0, 0, 1, 9 / 16.0, 1))));
    public static final Block BELL = register("bell", new BellBlock(Block.Properties.of().strength(5.0f).sound(SoundType.METAL).requiresCorrectToolForDrops().shape(Shapes.box(0.25, 0.25, 0.25, 0.75, 1, 0.75))));
    public static final Block COMPOSTER = register("composter", new ComposterBlock(Block.Properties.of().strength(0.6f).sound(SoundType.WOOD)));
    public static final Block BARREL = register("barrel", new BarrelBlock(Block.Properties.of().strength(2.5f).sound(SoundType.WOOD)));
    public static final Block BLAST_FURNACE = register("blast_furnace", new BlastFurnaceBlock(Block.Properties.of().strength(3.5f).sound(SoundType.STONE).requiresCorrectToolForDrops()));
    public static final Block SMOKER = register("smoker", new SmokerBlock(Block.Properties.of().strength(3.5f).sound(SoundType.STONE).requiresCorrectToolForDrops()));
    public static final Block CARTOGRAPHY_TABLE = register("cartography_table", new CartographyTableBlock(Block.Properties.of().strength(2.5f).sound(SoundType.WOOD)));
    /**
     * A plain Block whose shape is only the central rod, with no block entity. Minecraft's brewing
     * stand holds potions in a block entity, and its shape also includes the base.
     */
    public static final Block BREWING_STAND = register("brewing_stand", new Block(Block.Properties.of().strength(0.5f).sound(SoundType.METAL).requiresCorrectToolForDrops().shape(Shapes.box(7 / 16.0, 0, 7 / 16.0, 9 / 16.0, 14 / 16.0, 9 / 16.0))));
    public static final Block FLETCHING_TABLE = register("fletching_table", new FletchingTableBlock(Block.Properties.of().strength(2.5f).sound(SoundType.WOOD)));
    /**
     * A plain Block without the water, lava or snow levels and the filling behavior of Minecraft's
     * cauldron.
     */
    public static final Block CAULDRON = register("cauldron", new Block(Block.Properties.of().strength(2.0f).sound(SoundType.STONE).requiresCorrectToolForDrops()));
    public static final Block LECTERN = register("lectern", new LecternBlock(Block.Properties.of().strength(2.5f).sound(SoundType.WOOD)));
    public static final Block STONECUTTER = register("stonecutter", new StonecutterBlock(Block.Properties.of().strength(3.5f).sound(SoundType.STONE).requiresCorrectToolForDrops().shape(Shapes.box(0, 0, 0, 1, 9 / 16.0, 1))));
    public static final Block LOOM = register("loom", new LoomBlock(Block.Properties.of().strength(2.5f).sound(SoundType.WOOD)));
    public static final Block SMITHING_TABLE = register("smithing_table", new SmithingTableBlock(Block.Properties.of().strength(2.5f).sound(SoundType.WOOD)));
    public static final Block GRINDSTONE = register("grindstone", new GrindstoneBlock(Block.Properties.of().strength(2.0f).sound(SoundType.STONE).requiresCorrectToolForDrops().shape(Shapes.box(2 / 16.0, 0, 2 / 16.0, 14 / 16.0, 1, 14 / 16.0))));
    // the rest of what the built-in production sites are made of
    public static final Block FURNACE = register("furnace", new Block(Block.Properties.of().strength(3.5f).sound(SoundType.STONE).requiresCorrectToolForDrops()));
    /**
     * A plain Block that never grows into a tree, unlike Minecraft's sapling.
     */
    public static final Block OAK_SAPLING = register("oak_sapling", new Block(Block.Properties.of().strength(0f).sound(SoundType.GRASS).noCollission()));
    /**
     * A plain Block with a fixed bottom-half box. Minecraft's slab has a type property for bottom,
     * top or double slabs, which is absent here.
     */
    public static final Block STONE_BRICK_SLAB = register("stone_brick_slab", new Block(Block.Properties.of().strength(2.0f).requiresCorrectToolForDrops().shape(Shapes.box(0, 0, 0, 1, 0.5, 1))));
    public static final Block COAL_ORE = register("coal_ore", new Block(Block.Properties.of().strength(3.0f).requiresCorrectToolForDrops().drops("minecraft:coal")), Tags.Blocks.ORES);
    public static final Block IRON_ORE = register("iron_ore", new Block(Block.Properties.of().strength(3.0f).requiresCorrectToolForDrops().drops("minecraft:raw_iron")), Tags.Blocks.ORES);
    public static final Block COPPER_ORE = register("copper_ore", new Block(Block.Properties.of().strength(3.0f).requiresCorrectToolForDrops().drops("minecraft:raw_copper")), Tags.Blocks.ORES);
    public static final Block GOLD_ORE = register("gold_ore", new Block(Block.Properties.of().strength(3.0f).requiresCorrectToolForDrops().drops("minecraft:raw_gold")), Tags.Blocks.ORES);
    public static final Block REDSTONE_ORE = register("redstone_ore", new Block(Block.Properties.of().strength(3.0f).requiresCorrectToolForDrops().drops("minecraft:redstone")), Tags.Blocks.ORES);
    public static final Block LAPIS_ORE = register("lapis_ore", new Block(Block.Properties.of().strength(3.0f).requiresCorrectToolForDrops().drops("minecraft:lapis_lazuli")), Tags.Blocks.ORES);
    public static final Block DIAMOND_ORE = register("diamond_ore", new Block(Block.Properties.of().strength(3.0f).requiresCorrectToolForDrops().drops("minecraft:diamond")), Tags.Blocks.ORES);
    public static final Block EMERALD_ORE = register("emerald_ore", new Block(Block.Properties.of().strength(3.0f).requiresCorrectToolForDrops().drops("minecraft:emerald")), Tags.Blocks.ORES);

    private static final net.minecraft.world.level.block.state.properties.IntegerProperty ROTATION =
            net.minecraft.world.level.block.state.properties.IntegerProperty.create("rotation", 0, 15);

    static { // the banners villages fly: minecraft:<colour>_banner (rotation 0-15) and <colour>_wall_banner (facing)
        // Each banner here is a plain Block with only a rotation property, and each wall banner is
        // a facing-only block. Neither has the block entity that holds a Minecraft banner's
        // patterns.
        for (net.minecraft.world.item.DyeColor c : net.minecraft.world.item.DyeColor.values()) {
            Block.Properties p = Block.Properties.of().strength(1.0f).sound(SoundType.WOOD).noCollission();
            register(c.m_41065_() + "_banner", new Block(p) {
                @Override protected void createBlockStateDefinition(java.util.List<net.minecraft.world.level.block.state.properties.Property<?>> b) { b.add(ROTATION); }
            });
            register(c.m_41065_() + "_wall_banner", new HorizontalDirectionalBlock(p) {});
        }
    }

    /**
     * Tags are attached to each block in code here, while Minecraft loads block tags from data
     * packs.
     */
    @SafeVarargs
    private static <B extends Block> B register(String id, B block, TagKey<Block>... tags) {
        for (TagKey<Block> tag : tags) block.addTag(tag);
        ForgeRegistries.BLOCKS.register(new ResourceLocation("minecraft", id), block);
        return block;
    }
}
