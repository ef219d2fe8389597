package com.example.villagerecruits.structures.cityplan;

import net.minecraft.core.BlockPos;

/** One building lot of a city plan, beside a station of its street. */
public class Plot {
    public BlockPos anchor;
    /** Where the lot joins its street. */
    public BlockPos roadConnect;
    public int width, depth;
    /** Lower builds first (squared distance from the centre). */
    public int priority;
    /** Index of its street in {@link CityPlan#roads}, -1 = none. */
    public int streetIndex = -1;
    public String structureKey;
    public boolean built, roadBuilt;

    public Plot() {}

    public Plot(BlockPos anchor, int width, int depth, String structureKey, int priority, BlockPos roadConnect, int streetIndex) {
        this.anchor = anchor;
        this.width = width;
        this.depth = depth;
        this.structureKey = structureKey;
        this.priority = priority;
        this.roadConnect = roadConnect;
        this.streetIndex = streetIndex;
    }
}
