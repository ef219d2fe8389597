// Stand-in for Minecraft's BlockItem (not served by any registry): only the members this mod calls.
package net.minecraft.world.item;

import net.minecraft.world.level.block.Block;

import java.util.HashMap;
import java.util.Map;

/** The item form of a block. */
public class BlockItem extends Item {
    static final Map<Block, Item> BY_BLOCK = new HashMap<>();
    private final Block block;

    public BlockItem(Block block, Item.Properties properties) {
        super(properties);
        this.block = block;
        BY_BLOCK.putIfAbsent(block, this);
    }

    public Block m_40614_() { return block; } // getBlock
}
