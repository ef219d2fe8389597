// Stand-in for Minecraft's LadderBlock (not served by any registry): only the members this mod calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import java.util.List;

/** A ladder on the wall behind it (the block opposite its facing); it falls off when that wall goes. */
public class LadderBlock extends Block {
    public static final DirectionProperty f_54337_ = BlockStateProperties.HORIZONTAL_FACING; // FACING

    /**
     * Unlike Minecraft's ladder, no placement override: the requested facing is kept if it
     * survives, not picked from the clicked face.
     */
    public LadderBlock(Properties properties) { super(properties); }

    @Override
    protected void createBlockStateDefinition(List<Property<?>> builder) {
        builder.add(f_54337_);
        builder.add(BlockStateProperties.f_61362_);
    }

    @Override
    public VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos) {
        double t = 3 / 16.0;
        return switch (state.m_61143_(f_54337_)) {
            case NORTH -> Shapes.box(0, 0, 1 - t, 1, 1, 1);
            case SOUTH -> Shapes.box(0, 0, 0, 1, 1, t);
            case WEST -> Shapes.box(1 - t, 0, 0, 1, 1, 1);
            default -> Shapes.box(0, 0, 0, t, 1, 1);
        };
    }

    @Override
    public boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        Direction facing = state.m_61143_(f_54337_);
        BlockPos wall = pos.m_121945_(facing.m_122424_());
        return level.m_8055_(wall).m_60783_(level, wall, facing);
    }

    @Override
    public BlockState updateShape(BlockState state, Direction dir, BlockState neighbor, LevelAccessor level,
                                  BlockPos pos, BlockPos neighborPos) {
        // Minecraft's ladder also schedules a water tick here when waterlogged; this stub never
        // does.
        return dir == state.m_61143_(f_54337_).m_122424_() && !state.m_60710_(level, pos) ? Blocks.f_50016_.m_49966_() : state;
    }
}
