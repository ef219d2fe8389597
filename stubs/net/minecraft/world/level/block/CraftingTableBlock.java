// Stand-in for Minecraft's CraftingTableBlock (not served by any registry): only the members this mod calls.
package net.minecraft.world.level.block;

/**
 * Unlike Minecraft's crafting table, using this opens no crafting menu.
 */
public class CraftingTableBlock extends Block {
    public CraftingTableBlock(Properties properties) { super(properties); }
}
