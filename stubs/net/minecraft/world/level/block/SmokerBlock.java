// Stand-in for Minecraft's SmokerBlock (not served by any registry): only the members this mod calls.
package net.minecraft.world.level.block;

/**
 * Minecraft's is a furnace block with facing, lit and a block entity, but this has none of them.
 */
public class SmokerBlock extends Block {
    public SmokerBlock(Properties properties) { super(properties); }
}
