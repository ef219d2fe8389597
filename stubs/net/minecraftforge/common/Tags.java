// Stand-in for Forge's Tags (not served by any registry): only the members this mod calls.
package net.minecraftforge.common;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;

/** Forge's common tags. */
public class Tags {
    public static class Blocks {
        public static final TagKey<Block> ORES = TagKey.create("block", new ResourceLocation("forge", "ores"));
    }
}
