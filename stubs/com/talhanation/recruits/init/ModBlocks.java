// Stand-in for Recruits' ModBlocks (not served by any registry): only the members this mod calls.
package com.talhanation.recruits.init;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.ForgeRegistries;

/** The Recruits blocks, registered under recruits:* when this class loads (as its DeferredRegister does). */
public class ModBlocks {
    /** recruits:recruit_block, a plain block here (the editor's village-centre marker). */
    public static final Block RECRUIT_BLOCK = new Block(Block.Properties.of().strength(2.0f));

    static {
        ForgeRegistries.BLOCKS.register(new ResourceLocation("recruits", "recruit_block"), RECRUIT_BLOCK);
    }
}
