package com.example.villagerecruits.structures;

import java.util.Set;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.common.Tags;

/** Natural ground: roads may flatten it, lay on it and clear it away above their deck. */
public final class RoadNaturalTag {
    private RoadNaturalTag() {}

    private static final Set<Block> BLOCKS = Set.of(Blocks.f_50440_, Blocks.f_50493_, Blocks.f_50546_, Blocks.f_152549_,
            Blocks.f_50093_, Blocks.f_50069_, Blocks.f_49992_, Blocks.f_49994_, Blocks.f_50062_, Blocks.f_50394_);

    public static boolean isNatural(Block b) {
        return BLOCKS.contains(b) || b.m_49966_().m_204336_(Tags.Blocks.ORES);
    }
}
