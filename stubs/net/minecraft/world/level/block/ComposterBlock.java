// Stand-in for Minecraft's ComposterBlock (not served by any registry): only the members this mod calls.
package net.minecraft.world.level.block;

/**
 * Unlike Minecraft's composter, this has no fill level property.
 */
public class ComposterBlock extends Block {
    public ComposterBlock(Properties properties) { super(properties); }
}
