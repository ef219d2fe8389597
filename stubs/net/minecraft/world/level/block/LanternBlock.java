// Stand-in for Minecraft's LanternBlock (not served by any registry): only the members this mod calls.
package net.minecraft.world.level.block;

/**
 * Unlike Minecraft's lantern, this has no hanging or waterlogged property.
 */
public class LanternBlock extends Block {
    public LanternBlock(Properties properties) { super(properties); }
}
