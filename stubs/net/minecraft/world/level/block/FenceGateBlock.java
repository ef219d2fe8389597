// Stand-in for Minecraft's FenceGateBlock (not served by any registry): only the members this mod calls.
package net.minecraft.world.level.block;

import net.minecraft.world.phys.shapes.Shapes;

/** A closed fence gate, 1.5 blocks high, facing along the fence line's normal. */
public class FenceGateBlock extends HorizontalDirectionalBlock {
    public FenceGateBlock(Properties properties) { super(properties.shape(Shapes.box(0, 0, 0.375, 1, 1.5, 0.625))); }
}
