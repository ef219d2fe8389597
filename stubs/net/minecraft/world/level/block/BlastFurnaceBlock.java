// Stand-in for Minecraft's BlastFurnaceBlock (not served by any registry): only the members this mod calls.
package net.minecraft.world.level.block;

public class BlastFurnaceBlock extends Block {
    public BlastFurnaceBlock(Properties properties) { super(properties); }
}
