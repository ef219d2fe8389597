// Stand-in for Minecraft's StonecutterBlock (not served by any registry): only the members this mod calls.
package net.minecraft.world.level.block;

/**
 * Unlike Minecraft's stonecutter, this has no facing property.
 */
public class StonecutterBlock extends Block {
    public StonecutterBlock(Properties properties) { super(properties); }
}
