// Stand-in for Minecraft's BlockGetter (not served by any registry): only the members this mod calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

/** Something blocks can be read from. */
public interface BlockGetter {
    BlockState m_8055_(BlockPos pos); // getBlockState

    BlockEntity m_7702_(BlockPos pos); // getBlockEntity

    default FluidState m_6425_(BlockPos pos) { return m_8055_(pos).m_60819_(); } // getFluidState
}
