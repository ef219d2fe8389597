/*
 * Links the spawner block to its block entity. A new entity is created for each placed block, and
 * a ticker that runs only on the server forwards each tick to the entity's static serverTick with
 * just the level and position.
 */
package com.example.villagerecruits.blocks;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** The villager spawner a tower carries: its block entity adds villagers to the village around it. */
public class BasicVillagerSpawnerBlock extends Block implements EntityBlock {
    public BasicVillagerSpawnerBlock(Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) { // newBlockEntity
        return new BasicVillagerSpawnerBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) { // getTicker
        // No ticker is returned on the client side or for any other block-entity type. The spawn
        // logic therefore runs only on the server, and the lambda ignores the state and entity it
        // is given.
        return level.m_5776_() || type != VRBlocks.BASIC_VILLAGER_SPAWNER_BE.get() ? null
                : (l, pos, s, be) -> BasicVillagerSpawnerBlockEntity.serverTick(l, pos);
    }
}
