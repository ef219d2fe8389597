// Stand-in for Minecraft's DoorBlock (not served by any registry): only the members this mod calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import java.util.List;

/** A two-block door (lower and upper half) standing on a sturdy block; breaking either half removes both. */
public class DoorBlock extends Block {
    public static final DirectionProperty f_52726_ = BlockStateProperties.HORIZONTAL_FACING; // FACING
    public static final EnumProperty<DoubleBlockHalf> f_52730_ = BlockStateProperties.DOUBLE_BLOCK_HALF; // HALF
    public static final BooleanProperty f_52727_ = BlockStateProperties.f_61446_; // OPEN

    public DoorBlock(Properties properties) {
        super(properties);
        registerDefaultState(m_49966_().m_61124_(f_52730_, DoubleBlockHalf.LOWER));
    }

    /**
     * There is no hinge or powered property here, unlike Minecraft's door.
     */
    @Override
    protected void createBlockStateDefinition(List<Property<?>> builder) {
        builder.add(f_52726_);
        builder.add(f_52730_);
        builder.add(f_52727_);
    }

    /** A closed door is a 3/16 slab on the side away from its facing; an open one stands aside, out of the way. */
    @Override
    public VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos) {
        // An open door has no collision here, whereas Minecraft's open door keeps a thin slab
        // along its hinge side.
        if (state.m_61143_(f_52727_)) return Shapes.empty();
        double t = 3 / 16.0;
        return switch (state.m_61143_(f_52726_)) {
            case NORTH -> Shapes.box(0, 0, 1 - t, 1, 1, 1);
            case SOUTH -> Shapes.box(0, 0, 0, 1, 1, t);
            case WEST -> Shapes.box(1 - t, 0, 0, 1, 1, 1);
            default -> Shapes.box(0, 0, 0, t, 1, 1);
        };
    }

    @Override
    public boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        BlockPos below = pos.m_7495_();
        BlockState under = level.m_8055_(below);
        return state.m_61143_(f_52730_) == DoubleBlockHalf.LOWER
                ? under.m_60783_(level, below, Direction.UP) : under.m_60713_(this);
    }

    @Override
    public BlockState updateShape(BlockState state, Direction dir, BlockState neighbor, LevelAccessor level,
                                  BlockPos pos, BlockPos neighborPos) {
        DoubleBlockHalf half = state.m_61143_(f_52730_);
        if ((dir == Direction.UP || dir == Direction.DOWN) && (half == DoubleBlockHalf.LOWER) == (dir == Direction.UP)) {
            return neighbor.m_60713_(this) && neighbor.m_61143_(f_52730_) != half
                    ? state.m_61124_(f_52726_, neighbor.m_61143_(f_52726_)).m_61124_(f_52727_, neighbor.m_61143_(f_52727_))
                    : Blocks.f_50016_.m_49966_();
        }
        if (half == DoubleBlockHalf.LOWER && dir == Direction.DOWN && !state.m_60710_(level, pos)) return Blocks.f_50016_.m_49966_();
        return state;
    }

    @Override
    public BlockState getStateForPlacement(BlockState requested, LevelReader level, BlockPos pos) {
        if (requested.m_61143_(f_52730_) != DoubleBlockHalf.LOWER) return requested;
        BlockPos above = pos.m_7494_();
        boolean room = above.m_123342_() < level.m_151558_() && level.m_8055_(above).m_247087_();
        return room && requested.m_60710_(level, pos) ? requested : null;
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state) {
        if (state.m_61143_(f_52730_) == DoubleBlockHalf.LOWER)
            level.m_7731_(pos.m_7494_(), state.m_61124_(f_52730_, DoubleBlockHalf.UPPER), 3);
    }

    /** Opens or closes the door (the other half follows through its shape update). */
    public void m_153165_(Entity entity, Level level, BlockState state, BlockPos pos, boolean open) { // setOpen
        if (state.m_60713_(this) && state.m_61143_(f_52727_) != open) level.m_7731_(pos, state.m_61124_(f_52727_, open), 10);
    }

    /** The door item drops from the lower half only. */
    @Override
    public List<ItemStack> getDrops(BlockState state, ItemStack tool) {
        return state.m_61143_(f_52730_) == DoubleBlockHalf.LOWER ? super.getDrops(state, tool) : List.of();
    }
}
