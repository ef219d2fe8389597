// Stand-in for Minecraft's BellBlock (not served by any registry): only the members this mod calls.
package net.minecraft.world.level.block;

/** A village bell: the meeting point (PoiTypes.MEETING). */
public class BellBlock extends HorizontalDirectionalBlock {
    public BellBlock(Properties properties) { super(properties); }
}
