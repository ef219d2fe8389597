// Stand-in for Minecraft's HorizontalDirectionalBlock (not served by any registry): only the members this mod calls.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.Property;

import java.util.List;

/** A block facing one of the four horizontal directions (north by default). */
public abstract class HorizontalDirectionalBlock extends Block {
    public static final DirectionProperty f_54117_ = BlockStateProperties.HORIZONTAL_FACING; // FACING

    protected HorizontalDirectionalBlock(Properties properties) { super(properties); }

    /**
     * Minecraft adds FACING in each subclass, but here the base adds it for all of them.
     */
    @Override
    protected void createBlockStateDefinition(List<Property<?>> builder) { builder.add(f_54117_); }
}
