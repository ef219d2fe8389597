// Stand-in for Minecraft's BedBlock (not served by any registry): only the members this mod calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.Property;

import java.util.List;

/** A two-block bed: the foot, and the head one block further in its facing. Breaking either half removes both. */
public class BedBlock extends HorizontalDirectionalBlock {
    public static final EnumProperty<BedPart> f_49440_ = BlockStateProperties.BED_PART; // PART

    public BedBlock(Properties properties) {
        super(properties);
        registerDefaultState(m_49966_().m_61124_(f_49440_, BedPart.FOOT));
    }

    @Override
    protected void createBlockStateDefinition(List<Property<?>> builder) {
        super.createBlockStateDefinition(builder);
        // Only PART is added on top of the facing, unlike Minecraft's bed, which also has an
        // OCCUPIED property, so no state here records a sleeper.
        builder.add(f_49440_);
    }

    /** From this half toward the other half. */
    public static Direction neighbourDirection(BedPart part, Direction facing) {
        return part == BedPart.FOOT ? facing : facing.m_122424_();
    }

    @Override
    public BlockState updateShape(BlockState state, Direction dir, BlockState neighbor, LevelAccessor level,
                                  BlockPos pos, BlockPos neighborPos) {
        BedPart part = state.m_61143_(f_49440_);
        if (dir != neighbourDirection(part, state.m_61143_(f_54117_))) return state;
        return neighbor.m_60713_(this) && neighbor.m_61143_(f_49440_) != part
                ? state : Blocks.f_50016_.m_49966_();
    }

    @Override
    public BlockState getStateForPlacement(BlockState requested, LevelReader level, BlockPos pos) {
        if (requested.m_61143_(f_49440_) != BedPart.FOOT) return requested;
        BlockPos head = pos.m_121945_(requested.m_61143_(f_54117_));
        boolean room = head.m_123342_() >= level.m_141937_() && head.m_123342_() < level.m_151558_()
                && level.m_8055_(head).m_247087_();
        return room ? requested : null;
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state) {
        if (state.m_61143_(f_49440_) != BedPart.FOOT) return;
        level.m_7731_(pos.m_121945_(state.m_61143_(f_54117_)), state.m_61124_(f_49440_, BedPart.HEAD), 3);
    }

    /** The bed item drops from the head only (as Minecraft's loot table). */
    @Override
    public List<ItemStack> getDrops(BlockState state, ItemStack tool) {
        return state.m_61143_(f_49440_) == BedPart.HEAD ? super.getDrops(state, tool) : List.of();
    }
}
