// Stand-in for Minecraft's LoomBlock (not served by any registry): only the members this mod calls.
package net.minecraft.world.level.block;

/**
 * Minecraft's extends HorizontalDirectionalBlock and has a facing, but this one has none.
 */
public class LoomBlock extends Block {
    public LoomBlock(Properties properties) { super(properties); }
}
