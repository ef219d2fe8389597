package com.example.villagerecruits.structures.cityplan;

import net.minecraft.core.BlockPos;

/** A straight street of a city plan, from {@code a} to {@code b}. */
public class RoadSegment {
    public final BlockPos a, b;
    /** One of the four streets leaving the centre. */
    public final boolean primary;
    public boolean built, laidComplete;
    /** Index of the street it branches from, -1 = none. */
    public int parentIndex = -1;

    public RoadSegment(BlockPos a, BlockPos b, boolean primary) {
        this.a = a;
        this.b = b;
        this.primary = primary;
    }
}
