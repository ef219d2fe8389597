// Stand-in for Minecraft's EntityBlock (not served by any registry): only the members this mod calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** A block that keeps a block entity (chests: their items), which may tick. */
public interface EntityBlock {
    BlockEntity m_142194_(BlockPos pos, BlockState state); // newBlockEntity

    /** The block entity's per-tick work, or null when it does not tick. */
    default <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) { // getTicker
        return null;
    }
}
