// Stand-in for Minecraft's ChestBlock (not served by any registry): only the members this mod calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.Property;

import java.util.List;

/**
 * A chest holding 27 stacks in its block entity. Two chests side by side with the same facing
 * join into a double chest (LEFT/RIGHT halves) when placed as a player would; removing one half
 * turns the other back into a SINGLE.
 */
public class ChestBlock extends Block implements EntityBlock {
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final EnumProperty<ChestType> f_51479_ = BlockStateProperties.CHEST_TYPE; // TYPE

    public ChestBlock(Properties properties) { super(properties); }

    @Override
    protected void createBlockStateDefinition(List<Property<?>> builder) {
        builder.add(FACING);
        builder.add(f_51479_);
        builder.add(BlockStateProperties.f_61362_);
    }

    static Direction clockWise(Direction d) {
        return switch (d) { case NORTH -> Direction.EAST; case EAST -> Direction.SOUTH; case SOUTH -> Direction.WEST; case WEST -> Direction.NORTH; default -> d; };
    }

    /** Toward the other half of a double chest (LEFT: clockwise from facing, RIGHT: counter-clockwise). */
    public static Direction m_51584_(BlockState state) { // getConnectedDirection
        Direction facing = state.m_61143_(FACING);
        return state.m_61143_(f_51479_) == ChestType.LEFT ? clockWise(facing) : clockWise(facing).m_122424_();
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) { return new ChestBlockEntity(pos, state); } // newBlockEntity

    /**
     * Joining depends only on the requested state and the two side neighbours. Minecraft also uses
     * the placing context: a sneaking player's chest joins only the chest on the clicked face, or
     * stays single, and there is no such input here.
     */
    @Override
    public BlockState getStateForPlacement(BlockState requested, LevelReader level, BlockPos pos) {
        if (requested.m_61143_(f_51479_) != ChestType.SINGLE) return requested;
        Direction facing = requested.m_61143_(FACING);
        if (facing == partnerFacing(level, pos.m_121945_(clockWise(facing)))) return requested.m_61124_(f_51479_, ChestType.LEFT);
        if (facing == partnerFacing(level, pos.m_121945_(clockWise(facing).m_122424_()))) return requested.m_61124_(f_51479_, ChestType.RIGHT);
        return requested;
    }

    private Direction partnerFacing(LevelReader level, BlockPos pos) {
        BlockState s = level.m_8055_(pos);
        return s.m_60713_(this) && s.m_61143_(f_51479_) == ChestType.SINGLE ? s.m_61143_(FACING) : null;
    }

    @Override
    public BlockState updateShape(BlockState state, Direction dir, BlockState neighbor, LevelAccessor level,
                                  BlockPos pos, BlockPos neighborPos) {
        if (neighbor.m_60713_(this) && dir.m_122431_() * dir.m_122431_() + dir.m_122429_() * dir.m_122429_() == 1) {
            ChestType other = neighbor.m_61143_(f_51479_);
            if (state.m_61143_(f_51479_) == ChestType.SINGLE && other != ChestType.SINGLE
                    && state.m_61143_(FACING) == neighbor.m_61143_(FACING) && m_51584_(neighbor) == dir.m_122424_()) {
                return state.m_61124_(f_51479_, other.getOpposite());
            }
        } else if (state.m_61143_(f_51479_) != ChestType.SINGLE && m_51584_(state) == dir) {
            return state.m_61124_(f_51479_, ChestType.SINGLE);
        }
        return state;
    }
}
