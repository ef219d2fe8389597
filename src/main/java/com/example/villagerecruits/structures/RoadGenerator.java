package com.example.villagerecruits.structures;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.levelgen.Heightmap;

public class RoadGenerator {
    private static final int MAX_STEPS = 500;
    private static final int ROAD_LENGTH = 62;
    // How far past the filled core the hill extends.
    private static final int HILL_WIDTH = 200;
    // Horizontal blocks per one-block drop of the hill.
    private static final int HILL_STEP = 2;
    // Columns that would need more fill than this are left alone.
    private static final int MAX_HILL_FILL = 200;
    // Low-frequency noise that wiggles the hill's outline so it reads as a natural mound rather
    // than a perfect square shoulder. Amplitude is in blocks, scale in blocks per noise cell.
    private static final double HILL_NOISE_AMPLITUDE = 6.0;
    private static final double HILL_NOISE_SCALE = 24.0;

    public static RoadPlan generate(ServerLevel level, BlockPos start) {
        RoadPlan plan = new RoadPlan(level);
        int roadY = start.m_123342_();
        // One shared seen-set across every builder, so a column lands in the plan exactly once.
        Set<BlockPos> seen = new HashSet<>();
        // Cross-shaped 3-wide lanes from the center outward.
        generateDirection(level, plan, seen, start, roadY, 1, 0);
        generateDirection(level, plan, seen, start, roadY, -1, 0);
        generateDirection(level, plan, seen, start, roadY, 0, 1);
        generateDirection(level, plan, seen, start, roadY, 0, -1);
        // The flat core cells outside the lanes.
        generateQuadrants(plan, seen, start, roadY);
        // The sloping hill around the core.
        generateHill(level, plan, seen, start, roadY);
        return plan;
    }

    /**
     * A road analysis advanced a bounded amount each server tick (see
     * {@link RoadGenScheduler}). Each {@link #advance} call builds up the same plan and
     * {@code seen} set the monolithic {@link #generate} uses. Phase 0 builds the lanes and
     * quadrants at once; the hill walk is then resumed one dx row at a time.
     */
    public static final class Job {
        public final ServerLevel level;
        public final BlockPos center;
        public final int roadY;
        public final RoadPlan plan;
        private final Set<BlockPos> seen = new HashSet<>();
        // Deterministic noise seed for the hill's perturbed outline (fixed per center).
        private final long seed;
        private final int outer;
        private int phase = 0; // 0 = the four lanes + quadrants, 1 = the hill walk, 2 = done
        private int hillDx; // hill-walk resume cursor: next column's dx from center

        public Job(ServerLevel level, BlockPos start) {
            this.level = level;
            this.center = start;
            this.roadY = start.m_123342_();
            this.plan = new RoadPlan(level);
            this.seed = start.m_123341_() * 341873128712L ^ start.m_123343_() * 132897987541L;
            // Half-size of the square the hill walk covers.
            this.outer = ROAD_LENGTH + HILL_WIDTH;
            this.hillDx = -outer;
        }

        /** @return true once the whole road has been analysed and its plan is complete. */
        public boolean advance(int budget) {
            if (phase == 0) {
                generateDirection(level, plan, seen, center, roadY, 1, 0);
                generateDirection(level, plan, seen, center, roadY, -1, 0);
                generateDirection(level, plan, seen, center, roadY, 0, 1);
                generateDirection(level, plan, seen, center, roadY, 0, -1);
                generateQuadrants(plan, seen, center, roadY);
                phase = 1;
            }
            if (phase == 1) {
                int used = 0;
                while (hillDx <= outer) {
                    for (int dz = -outer; dz <= outer; dz++) {
                        hillCell(level, plan, seen, center, roadY, hillDx, dz, seed);
                    }
                    used += 2 * outer + 1;
                    if (used >= budget) {
                        hillDx++;
                        return false;
                    }
                    hillDx++;
                }
                phase = 2;
            }
            return true;
        }
    }

    private static void generateDirection(ServerLevel level, RoadPlan plan, Set<BlockPos> seen, BlockPos start, int roadY, int dx, int dz) {
        BlockPos cursor = start;
        for (int i = 0; i < ROAD_LENGTH && i < MAX_STEPS; i++) {
            cursor = cursor.m_7918_(dx, 0, dz);

            // 3-wide road, centred on the cursor: dz-varying for an east/west run, dx-varying for a
            // north/south run.
            if (dx != 0) {
                addRoadColumn(plan, seen, cursor.m_123341_(), roadY, cursor.m_123343_());
                addRoadColumn(plan, seen, cursor.m_123341_(), roadY, cursor.m_123343_() + 1);
                addRoadColumn(plan, seen, cursor.m_123341_(), roadY, cursor.m_123343_() - 1);
            } else {
                addRoadColumn(plan, seen, cursor.m_123341_(), roadY, cursor.m_123343_());
                addRoadColumn(plan, seen, cursor.m_123341_() + 1, roadY, cursor.m_123343_());
                addRoadColumn(plan, seen, cursor.m_123341_() - 1, roadY, cursor.m_123343_());
            }
        }
    }

    private static void addRoadColumn(RoadPlan plan, Set<BlockPos> seen, int x, int y, int z) {
        BlockPos pos = new BlockPos(x, y, z);
        if (!seen.add(pos)) return;
        plan.roadBlocks.add(pos);
        plan.flattenBlocks.add(pos);
        plan.fillBlocks.add(pos);
        plan.clearBlocks.add(pos);
    }

    private static void generateQuadrants(RoadPlan plan, Set<BlockPos> seen, BlockPos center, int roadY) {
        generateQuadrant(plan, seen, center, roadY, 0, ROAD_LENGTH, 0, ROAD_LENGTH);
        generateQuadrant(plan, seen, center, roadY, 1 - ROAD_LENGTH, 0, 0, ROAD_LENGTH);
        generateQuadrant(plan, seen, center, roadY, 1 - ROAD_LENGTH, 0, 1 - ROAD_LENGTH, 0);
        generateQuadrant(plan, seen, center, roadY, 0, ROAD_LENGTH, 1 - ROAD_LENGTH, 0);
    }

    private static void generateQuadrant(RoadPlan plan, Set<BlockPos> seen, BlockPos center, int roadY, int minX, int maxX, int minZ, int maxZ) {
        for (int dx = minX; dx < maxX; dx++) {
            for (int dz = minZ; dz < maxZ; dz++) {
                if (Math.abs(dx) <= 1 || Math.abs(dz) <= 1) continue;
                BlockPos p = center.m_7918_(dx, 0, dz);
                BlockPos atY = new BlockPos(p.m_123341_(), roadY, p.m_123343_());
                if (seen.add(atY)) {
                    plan.flattenBlocks.add(atY);
                    plan.fillBlocks.add(atY);
                    plan.clearBlocks.add(atY);
                    plan.grassBlocks.add(atY);
                }
            }
        }
    }

    /**
     * The hill around the flat core: every column beyond the core drops one block per
     * {@link #HILL_STEP} blocks of (noise-perturbed) distance from the core's edge, and is
     * added to the plan where the terrain lies below that height by at most
     * {@link #MAX_HILL_FILL}.
     */
    private static void generateHill(ServerLevel level, RoadPlan plan, Set<BlockPos> seen, BlockPos center, int roadY) {
        int outer = ROAD_LENGTH + HILL_WIDTH;
        long seed = center.m_123341_() * 341873128712L ^ center.m_123343_() * 132897987541L;
        for (int dx = -outer; dx <= outer; dx++) {
            for (int dz = -outer; dz <= outer; dz++) {
                hillCell(level, plan, seen, center, roadY, dx, dz, seed);
            }
        }
    }

    /** One hill-walk column at offset (dx, dz) from {@code center} — see {@link #generateHill}.
     *  Split out so a {@link Job} can resume the same walk in budgeted slices. */
    private static void hillCell(ServerLevel level, RoadPlan plan, Set<BlockPos> seen, BlockPos center, int roadY,
                                 int dx, int dz, long seed) {
        int edgeDist = Math.max(Math.abs(dx), Math.abs(dz)) - (ROAD_LENGTH - 1);
        if (edgeDist <= 0) return; // inside the filled core — generateQuadrant owns these
        if (edgeDist > HILL_WIDTH) return;

        // Low-frequency value noise perturbing the outline, growing with distance from the core
        // so it stays seamless where it meets the core edge.
        int worldX = center.m_123341_() + dx;
        int worldZ = center.m_123343_() + dz;
        double n = valueNoise(worldX / HILL_NOISE_SCALE, worldZ / HILL_NOISE_SCALE, seed);
        double edgeFrac = Math.min(1.0, edgeDist / (double) HILL_WIDTH);
        double perturbedDist = edgeDist + n * HILL_NOISE_AMPLITUDE * edgeFrac;
        int drop = (int) Math.ceil((perturbedDist - 1.0) / HILL_STEP);
        if (drop < 0) drop = 0;
        int targetY = roadY - drop;

        // Unloaded chunk: no height to read — skip it.
        if (!level.m_7232_(worldX >> 4, worldZ >> 4)) return;
        int surfaceY = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, worldX, worldZ) - 1;
        int fill = targetY - surfaceY;
        // Nothing to fill (the surface is already at or above the target), or too deep a fill.
        if (fill <= 0 || fill > MAX_HILL_FILL) return;
        BlockPos atY = new BlockPos(worldX, targetY, worldZ);
        if (!seen.add(atY)) return;

        plan.flattenBlocks.add(atY);
        plan.fillBlocks.add(atY);
        plan.clearBlocks.add(atY);
        plan.grassBlocks.add(atY);
    }

    /** Stateless hash of an integer lattice point (splitmix-style avalanche), mixed with the
     *  seed. Deterministic in (lattice point, seed). */
    private static double hash(int x, int z, long seed) {
        long h = seed;
        h = h * 0x5851F42D4C957F2DL + x * 0x9E3779B97F4A7C15L;
        h = h * 0x5851F42D4C957F2DL + z * 0xC2B2AE3D27D4EB4FL;
        h ^= h >>> 29;
        h *= 0xBF58476D1CE4E5B9L;
        h ^= h >>> 32;
        return ((h >>> 11) / (double) (1L << 52)) * 2.0 - 1.0;
    }

    /** Smoothstep fade for value-noise interpolation weights. */
    private static double fade(double t) { return t * t * t * (t * (t * 6.0 - 15.0) + 10.0); }

    private static double lerp(double a, double b, double t) { return a + (b - a) * t; }

    /** 2D value noise at the given (noise-space) coordinates — smoothly interpolated
     *  lattice hashes. */
    private static double valueNoise(double x, double z, long seed) {
        int x0 = (int) Math.floor(x);
        int z0 = (int) Math.floor(z);
        int x1 = x0 + 1;
        int z1 = z0 + 1;
        double sx = fade(x - x0);
        double sz = fade(z - z0);
        double n00 = hash(x0, z0, seed);
        double n10 = hash(x1, z0, seed);
        double n01 = hash(x0, z1, seed);
        double n11 = hash(x1, z1, seed);
        return lerp(lerp(n00, n10, sx), lerp(n01, n11, sx), sz);
    }
}
