// Stand-in for Minecraft's FletchingTableBlock (not served by any registry): only the members this mod calls.
package net.minecraft.world.level.block;

/**
 * Minecraft's extends CraftingTableBlock and this one does not, so instanceof tests differ.
 */
public class FletchingTableBlock extends Block {
    public FletchingTableBlock(Properties properties) { super(properties); }
}
