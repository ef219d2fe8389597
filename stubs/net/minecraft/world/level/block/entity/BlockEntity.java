// Stand-in for Minecraft's BlockEntity (not served by any registry): only the members this mod calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** Extra data kept with a block at one position (a chest's items); the vanilla ones here have no registered type. */
public abstract class BlockEntity {
    private final BlockEntityType<?> type;
    private final BlockPos pos;
    private BlockState state;
    private Level level;

    protected BlockEntity(BlockPos pos, BlockState state) { this(null, pos, state); }

    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        this.type = type;
        this.pos = pos.m_7949_();
        this.state = state;
    }

    public BlockEntityType<?> m_58903_() { return type; } // getType

    public BlockPos getBlockPos() { return pos; }

    public BlockState getBlockState() { return state; }

    public void setBlockState(BlockState state) { this.state = state; }

    public Level getLevel() { return level; }

    public void setLevel(Level level) { this.level = level; }

    public void load(CompoundTag tag) {}

    public void saveAdditional(CompoundTag tag) {}
}
