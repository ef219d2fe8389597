package com.example.villagerecruits.structures.repair;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Finds holes in the ground: a connected patch of columns lower than the ground around it.
 * A hole is raised to its lowest rim with the rim's own blocks, one terrace per plan; what
 * is left below a higher rim is found again by a later scan.
 */
public final class HoleScanner {
    private HoleScanner() {}

    /** Columns one hole may span; a wider low patch is open ground, not a hole. */
    private static final int MAX_COLUMNS = 256;
    private static final int[][] SIDES = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};

    /** One block to place. */
    public record FillCell(BlockPos pos, BlockState state) {}

    /** First free y above the column's ground (fluids count as ground, leaves don't). */
    private static int surface(ServerLevel level, int x, int z) {
        return level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
    }

    /** A column no higher than its four neighbours and lower than two of them: a hole's floor or corner. */
    public static boolean isSeed(ServerLevel level, int x, int z) {
        int s = surface(level, x, z), higher = 0;
        for (int[] d : SIDES) {
            int n = surface(level, x + d[0], z + d[1]);
            if (n < s) return false;
            if (n > s) higher++;
        }
        return higher >= 2;
    }

    /**
     * The cells that raise the hole at (x, z) to its lowest rim, bottom layer first, each copying
     * the rim column's block at its height. Excluded columns are neither filled nor crossed. Empty
     * when the hole is wider than {@link #MAX_COLUMNS}, runs into unloaded ground, or needs more
     * than {@code maxDepth} blocks in a column.
     */
    public static List<FillCell> planFill(ServerLevel level, int x, int z, int maxDepth, Predicate<BlockPos> excluded) {
        int floor = surface(level, x, z);
        Map<Long, Integer> hole = new HashMap<>();
        ArrayDeque<BlockPos> open = new ArrayDeque<>();
        BlockPos seed = new BlockPos(x, 0, z);
        hole.put(seed.m_121878_(), floor);
        open.add(seed);
        int rim = Integer.MAX_VALUE, rimX = 0, rimZ = 0;
        while (!open.isEmpty()) {
            BlockPos c = open.poll();
            for (int[] d : SIDES) {
                int nx = c.m_123341_() + d[0], nz = c.m_123343_() + d[1];
                BlockPos col = new BlockPos(nx, 0, nz);
                long key = col.m_121878_();
                if (hole.containsKey(key) || excluded.test(col)) continue;
                if (!level.m_7232_(nx >> 4, nz >> 4)) return List.of();
                int s = surface(level, nx, nz);
                if (s > floor) {
                    if (s < rim) { rim = s; rimX = nx; rimZ = nz; }
                    continue;
                }
                if (hole.size() >= MAX_COLUMNS) return List.of();
                hole.put(key, s);
                open.add(col);
            }
        }
        if (rim == Integer.MAX_VALUE) return List.of();
        List<FillCell> cells = new ArrayList<>();
        for (Map.Entry<Long, Integer> e : hole.entrySet()) {
            if (rim - e.getValue() > maxDepth) return List.of();
            BlockPos col = BlockPos.m_122022_(e.getKey());
            for (int y = e.getValue(); y < rim; y++) {
                cells.add(new FillCell(new BlockPos(col.m_123341_(), y, col.m_123343_()),
                        level.m_8055_(new BlockPos(rimX, y, rimZ))));
            }
        }
        cells.sort(Comparator.comparingInt(c -> c.pos().m_123342_()));
        return cells;
    }

    /** The cell is still open (air or replaceable, like grass or water). */
    public static boolean stillFillable(ServerLevel level, BlockPos pos) {
        BlockState s = level.m_8055_(pos);
        return s.m_60795_() || s.m_247087_();
    }
}
