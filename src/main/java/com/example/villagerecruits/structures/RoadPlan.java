package com.example.villagerecruits.structures;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;

/** Block positions a village road needs. */
public class RoadPlan {
    /**
     * Must be non-null, or RoadPlacer.start ignores the plan. The lists are read when the plan is
     * loaded, not when start is called, so edits made before then still take effect.
     */
    public final ServerLevel level;
    public final List<BlockPos> flattenBlocks = new ArrayList<>();
    public final List<BlockPos> fillBlocks = new ArrayList<>();
    public final List<BlockPos> clearBlocks = new ArrayList<>();
    public final List<BlockPos> roadBlocks = new ArrayList<>();
    public final List<BlockPos> grassBlocks = new ArrayList<>();
    public final List<BlockPos> treeClearBlocks = new ArrayList<>();
    public final List<BlockPos> sideClearBlocks = new ArrayList<>();
    /** Bridge deck planks — built before asphalt. */
    public final List<BlockPos> plankBlocks = new ArrayList<>();
    /** Bridge headroom — cleared before the plank deck. */
    public final List<BlockPos> bridgeClearBlocks = new ArrayList<>();
    /** Fill under fence posts where they cross ditches/pocked gaps. */
    public final List<BlockPos> fenceDownBlocks = new ArrayList<>();
    /**
     * Rail positions. Each one is also rechecked for connections after all rails are placed.
     */
    public final List<BlockPos> fenceBlocks = new ArrayList<>();
    /** Cells to keep free of fences — bridge gaps between rail stubs. */
    public final List<BlockPos> fenceClearBlocks = new ArrayList<>();

    public static final class Stair {
        public final BlockPos pos;
        public final Direction facing;
        public Stair(BlockPos pos, Direction facing) { this.pos = pos; this.facing = facing; }
    }
    /**
     * Each stair is placed with the facing it holds.
     */
    public final List<Stair> stairBlocks = new ArrayList<>();

    public RoadPlan(ServerLevel level) {
        this.level = level;
    }
}
