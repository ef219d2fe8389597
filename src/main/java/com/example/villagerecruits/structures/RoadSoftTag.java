package com.example.villagerecruits.structures;

import java.util.Set;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/** Soft plant blocks: a road fill buries them, and surface probes look through them like trees. */
public final class RoadSoftTag {
    private RoadSoftTag() {}

    private static final Set<Block> BLOCKS = Set.of(Blocks.f_50128_, Blocks.f_50130_);

    public static boolean isSoft(Block b) {
        return BLOCKS.contains(b);
    }
}
