// Stand-in for Minecraft's LecternBlock (not served by any registry): only the members this mod calls.
package net.minecraft.world.level.block;

/**
 * Unlike Minecraft's lectern, this has no facing, powered or book property and no block entity.
 */
public class LecternBlock extends Block {
    public LecternBlock(Properties properties) { super(properties); }
}
