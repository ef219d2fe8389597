package com.example.villagerecruits.structures;

import java.util.Set;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/** Protected blocks: village fields, storage and masonry that roads never overwrite or walk through. */
public final class RoadProtectedTag {
    private RoadProtectedTag() {}

    private static final Set<Block> BLOCKS = Set.of(Blocks.f_50093_, Blocks.f_50087_,
            Blocks.f_50222_, Blocks.f_50223_, Blocks.f_50224_, Blocks.f_50225_);

    public static boolean isProtected(Block b) {
        return BLOCKS.contains(b);
    }
}
