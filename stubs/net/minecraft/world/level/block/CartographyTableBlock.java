// Stand-in for Minecraft's CartographyTableBlock (not served by any registry): only the members this mod calls.
package net.minecraft.world.level.block;

/**
 * Unlike Minecraft's cartography table, using this opens no menu.
 */
public class CartographyTableBlock extends Block {
    public CartographyTableBlock(Properties properties) { super(properties); }
}
