// Stand-in for Minecraft's LevelAccessor (not served by any registry): only the members this mod calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;

/** A readable and writable world (LevelWriter's block side folded in). */
public interface LevelAccessor extends LevelReader {
    boolean m_7731_(BlockPos pos, BlockState state, int flags); // setBlock

    boolean m_7471_(BlockPos pos, boolean isMoving); // removeBlock

    boolean m_46953_(BlockPos pos, boolean dropBlock, Entity breaker); // destroyBlock
}
