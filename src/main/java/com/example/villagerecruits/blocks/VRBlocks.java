/*
 * Keeps three deferred registers under the mod id, with one entry in each sharing the id
 * basic_villager_spawner. The item and block-entity suppliers call BASIC_VILLAGER_SPAWNER.get(),
 * which works because Forge fills the block registry before items and block entities.
 */
package com.example.villagerecruits.blocks;

import com.example.villagerecruits.VillageRecruits;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** The mod's block {@code village_recruits:basic_villager_spawner}: the block, its item and its block entity. */
public final class VRBlocks {
    private VRBlocks() {}

    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, VillageRecruits.MOD_ID);
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, VillageRecruits.MOD_ID);
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, VillageRecruits.MOD_ID);

    public static final RegistryObject<Block> BASIC_VILLAGER_SPAWNER =
            BLOCKS.register("basic_villager_spawner", () -> new BasicVillagerSpawnerBlock(Block.Properties.m_284310_()));
    public static final RegistryObject<Item> BASIC_VILLAGER_SPAWNER_ITEM =
            ITEMS.register("basic_villager_spawner", () -> new BlockItem(BASIC_VILLAGER_SPAWNER.get(), new Item.Properties()));
    public static final RegistryObject<BlockEntityType<BasicVillagerSpawnerBlockEntity>> BASIC_VILLAGER_SPAWNER_BE =
            BLOCK_ENTITIES.register("basic_villager_spawner", () -> BlockEntityType.Builder
                    .m_155273_(BasicVillagerSpawnerBlockEntity::new, BASIC_VILLAGER_SPAWNER.get()).m_58966_(null));

    /** Called from the mod's constructor with the mod bus. */
    public static void register(IEventBus modBus) {
        // Must run during mod construction, before the registry events fire. Calling it later
        // leaves the RegistryObjects unfilled, and their get() calls would fail.
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        BLOCK_ENTITIES.register(modBus);
    }
}
