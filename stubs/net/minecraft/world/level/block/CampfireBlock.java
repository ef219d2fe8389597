// Stand-in for Minecraft's CampfireBlock (not served by any registry): only the members this mod calls.
package net.minecraft.world.level.block;

public class CampfireBlock extends Block {
    public CampfireBlock(Properties properties) { super(properties); }
}
