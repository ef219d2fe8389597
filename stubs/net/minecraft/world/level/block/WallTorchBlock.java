// Stand-in for Minecraft's WallTorchBlock (not served by any registry): only the members this mod calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.Property;

import java.util.List;

/** A torch on the wall behind it (opposite its facing). */
public class WallTorchBlock extends TorchBlock {
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;

    public WallTorchBlock(Properties properties) { super(properties); }

    @Override
    protected void createBlockStateDefinition(List<Property<?>> builder) { builder.add(FACING); }

    @Override
    public boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        Direction facing = state.m_61143_(FACING);
        BlockPos wall = pos.m_121945_(facing.m_122424_());
        // This stub counts a wall as holding the torch only when its whole collision shape is a
        // full cube, whereas Minecraft tests only the wall's side that faces the torch.
        return level.m_8055_(wall).m_60783_(level, wall, facing);
    }

    @Override
    public BlockState updateShape(BlockState state, Direction dir, BlockState neighbor, LevelAccessor level,
                                  BlockPos pos, BlockPos neighborPos) {
        return dir == state.m_61143_(FACING).m_122424_() && !state.m_60710_(level, pos) ? Blocks.f_50016_.m_49966_() : state;
    }
}
