// Stand-in for Minecraft's BlockTags (not served by any registry): only the members this mod calls.
package net.minecraft.tags;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public final class BlockTags {
    private BlockTags() {}

    public static final TagKey<Block> f_13035_ = create("leaves"); // LEAVES
    public static final TagKey<Block> f_13090_ = create("planks"); // PLANKS
    public static final TagKey<Block> f_13106_ = create("logs"); // LOGS

    private static TagKey<Block> create(String path) { return TagKey.create("block", new ResourceLocation("minecraft", path)); }
}
