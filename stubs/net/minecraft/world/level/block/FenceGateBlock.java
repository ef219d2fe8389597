// Stand-in for Minecraft's FenceGateBlock (not served by any registry): only the members this mod calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import java.util.List;

/** A fence gate, 1.5 blocks high when closed, facing along the fence line's normal; open, it lets anything through. */
public class FenceGateBlock extends HorizontalDirectionalBlock {
    public static final BooleanProperty f_53341_ = BlockStateProperties.f_61446_; // OPEN

    public FenceGateBlock(Properties properties) { super(properties.shape(Shapes.box(0, 0, 0.375, 1, 1.5, 0.625))); }

    @Override
    protected void createBlockStateDefinition(List<Property<?>> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(f_53341_);
    }

    @Override
    public VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos) {
        return state.m_61143_(f_53341_) ? Shapes.empty() : super.getCollisionShape(state, level, pos);
    }
}
