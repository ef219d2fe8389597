package com.example.villagerecruits.structures;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;

/**
 * The columns each village tower stands on, by packed centre. Roads never write on them and
 * plots keep off them; persisted by {@code data.TowerFootprintSaveData}.
 */
public final class TowerFootprint {
    private TowerFootprint() {}

    /** A tower's box and its column mask: bit (z - minZ) * sizeX + (x - minX) set = tower column. */
    public record Print(int minX, int minZ, int baseY, int sizeX, int sizeY, int sizeZ, long[] columns) {
        boolean covers(int x, int z) {
            int dx = x - minX, dz = z - minZ;
            if (dx < 0 || dz < 0 || dx >= sizeX || dz >= sizeZ) return false;
            int i = dz * sizeX + dx;
            return (columns[i >> 6] >>> (i & 63) & 1L) != 0;
        }
    }

    public static final Map<Long, Print> BY_CENTER = new ConcurrentHashMap<>();

    /** Every tower column (packed x, z), rebuilt from BY_CENTER after {@link #invalidateIndex}. */
    private static volatile Set<Long> index;

    public static Print of(BlockPos center) {
        return BY_CENTER.get(center.m_121878_());
    }

    public static boolean isTowerColumn(BlockPos pos) {
        Set<Long> idx = index;
        if (idx == null) {
            idx = new HashSet<>();
            for (Print p : BY_CENTER.values())
                for (int x = p.minX(); x < p.minX() + p.sizeX(); x++)
                    for (int z = p.minZ(); z < p.minZ() + p.sizeZ(); z++)
                        if (p.covers(x, z)) idx.add(col(x, z));
            index = idx;
        }
        return !idx.isEmpty() && idx.contains(col(pos.m_123341_(), pos.m_123343_()));
    }

    /** Ground (floor) Y at a centre: the tower's base, else the centre's own Y. */
    public static int groundY(BlockPos center) {
        Print p = of(center);
        return p != null ? p.baseY() : center.m_123342_();
    }

    /** Whether the square of half-size {@code half} around (ax, az), grown by {@code margin}, touches this centre's tower. */
    public static boolean overlapsTower(BlockPos center, int ax, int az, int half, int margin) {
        Print p = of(center);
        if (p == null) return false;
        int r = half + margin;
        for (int x = ax - r; x <= ax + r; x++)
            for (int z = az - r; z <= az + r; z++)
                if (p.covers(x, z)) return true;
        return false;
    }

    public static void invalidateIndex() {
        index = null;
    }

    public static void reset() {
        BY_CENTER.clear();
        invalidateIndex();
    }

    private static long col(int x, int z) {
        return (long) x << 32 | z & 0xFFFFFFFFL;
    }
}
