package com.example.villagerecruits.structures.cityplan;

import com.example.villagerecruits.structures.production.ProductionStructurePool;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;

public class CityPlan {
    /** packed (x<<32)^z columns that are road deck / walkable, not buildable. */
    public final Set<Long> walkColumns = new HashSet<>();
    /**
     * Masking z to 32 bits stops a negative z from sign-extending into x's half. For example, x=1,
     * z=-1 gives 0x1_FFFFFFFF and leaves x's bits intact.
     */
    public static long colKey(int x, int z) { return (((long) x) << 32) ^ (z & 0xffffffffL); }
    /** mark a column as road; returns true if newly added. */
    public boolean addWalkColumn(int x, int z) { return walkColumns.add(colKey(x, z)); }
    /** true if this column is road deck / walkable. */
    public boolean isWalkColumn(int x, int z) {
        return !walkColumns.isEmpty() && walkColumns.contains(colKey(x, z));
    }
    public String factionId;
    public BlockPos center;
    public final List<RoadSegment> roads = new ArrayList<>();
    public final List<Plot> plots = new ArrayList<>();
    /** total houses/plots in the finished city (the growth cap), >= plots.size(). */
    public int targetPlotCount;
    /** deterministic generation seed. */
    public long seed;
    /** common plateau Y all roads sit at. */
    public int plateauY;

    public CityPlan(String factionId, BlockPos center) {
        this.factionId = factionId;
        this.center = center;
    }

    /** Next unbuilt plot: production plots first, then the lowest priority value. */
    public Plot nextBuildablePlot() {
        // Production buildings first, the rest later.
        Plot best = null;
        boolean bestProd = false;
        for (Plot p : plots) {
            if (p.built) continue;
            boolean prod = ProductionStructurePool.isProduction(p.structureKey);
            if (best == null) { best = p; bestProd = prod; continue; }
            if (!prod && bestProd) continue;
            if (prod && !bestProd) { best = p; bestProd = prod; continue; }
            // The strict < keeps the earlier plot on a tie. Priority is the squared distance from
            // the center, so nearer plots win.
            if (p.priority < best.priority) { best = p; bestProd = prod; }
        }
        // Null when plots is empty or every plot is built.
        return best;
    }

    public boolean allBuilt() {
        // An empty plot list counts as all built.
        for (Plot p : plots) if (!p.built) return false;
        return true;
    }

    public RoadSegment roadOf(Plot plot) {
        // A streetIndex of -1 or any index past roads gives null.
        if (plot.streetIndex >= 0 && plot.streetIndex < roads.size()) return roads.get(plot.streetIndex);
        return null;
    }
}
