// Stand-in for Minecraft's StairBlock (not served by any registry): only the members this mod calls.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.Property;

import java.util.List;

/** Stairs, facing the direction one walks up them. */
public class StairBlock extends Block {
    public static final DirectionProperty f_56841_ = BlockStateProperties.HORIZONTAL_FACING; // FACING

    public StairBlock(Properties properties) { super(properties); }

    @Override
    protected void createBlockStateDefinition(List<Property<?>> builder) {
        builder.add(f_56841_);
        builder.add(BlockStateProperties.f_61362_);
    }
}
