// Stand-in for Minecraft's FenceBlock (not served by any registry): only the members this mod calls.
package net.minecraft.world.level.block;

import net.minecraft.world.phys.shapes.Shapes;

/** A fence post, 1.5 blocks high to anything walking (connections are not modelled). */
public class FenceBlock extends Block {
    public FenceBlock(Properties properties) { super(properties.shape(Shapes.box(0.375, 0, 0.375, 0.625, 1.5, 0.625))); }
}
