// Stand-in for Minecraft's LevelChunk (not served by any registry): only the members this mod calls.
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** A 16x16 column of the level (a view onto the level's block storage). */
public class LevelChunk {
    private final Level level;
    private final ChunkPos pos;

    public LevelChunk(Level level, ChunkPos pos) {
        this.level = level;
        this.pos = pos;
    }

    public ChunkPos m_7697_() { return pos; } // getPos

    public Level getLevel() { return level; }

    public BlockState m_8055_(BlockPos pos) { return level.m_8055_(pos); } // getBlockState

    /** Sets a block without neighbour updates; returns the previous state, or null when nothing changed. */
    public BlockState m_6978_(BlockPos pos, BlockState state, boolean isMoving) { // setBlockState
        // This stub writes through the level, unlike Minecraft's chunk, which writes its own
        // section.
        BlockState old = level.m_8055_(pos);
        if (old == state) return null;
        return level.m_7731_(pos, state, 16 | 2 | (isMoving ? 64 : 0)) ? old : null;
    }
}
