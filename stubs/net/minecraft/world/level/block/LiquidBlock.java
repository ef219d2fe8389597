// Stand-in for Minecraft's LiquidBlock (not served by any registry): only the members this mod calls.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;

import java.util.List;

/** Water or lava standing in the world: level 0 is a source, 1..7 flowing, 8+ falling. (No flow simulation.) */
public class LiquidBlock extends Block {
    public static final IntegerProperty LEVEL = BlockStateProperties.LEVEL;
    private final Fluid fluid;

    public LiquidBlock(Fluid fluid, Properties properties) {
        super(properties);
        this.fluid = fluid;
    }

    @Override
    protected void createBlockStateDefinition(List<Property<?>> builder) { builder.add(LEVEL); }

    @Override
    public FluidState getFluidState(BlockState state) {
        int level = state.m_61143_(LEVEL);
        return level == 0 ? fluid.defaultFluidState() : fluid.getFlowing(level >= 8 ? 8 : 8 - level);
    }

    /** The block state standing for a fluid state of this liquid. */
    public BlockState stateFor(FluidState state) {
        int level = state.m_76170_() ? 0 : state.getAmount() >= 8 ? 8 : 8 - state.getAmount();
        return m_49966_().m_61124_(LEVEL, level);
    }
}
