// Stand-in for Minecraft's SmithingTableBlock (not served by any registry): only the members this mod calls.
package net.minecraft.world.level.block;

/**
 * Minecraft's extends CraftingTableBlock and this one does not.
 */
public class SmithingTableBlock extends Block {
    public SmithingTableBlock(Properties properties) { super(properties); }
}
