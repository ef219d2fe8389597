// Stand-in for Minecraft's GrindstoneBlock (not served by any registry): only the members this mod calls.
package net.minecraft.world.level.block;

/**
 * Unlike Minecraft's grindstone, this has no face or facing property.
 */
public class GrindstoneBlock extends Block {
    public GrindstoneBlock(Properties properties) { super(properties); }
}
