// Stand-in for Minecraft's BarrelBlock (not served by any registry): only the members this mod calls.
package net.minecraft.world.level.block;

/**
 * Unlike Minecraft's barrel, this has no facing or open property and no block entity.
 */
public class BarrelBlock extends Block {
    public BarrelBlock(Properties properties) { super(properties); }
}
