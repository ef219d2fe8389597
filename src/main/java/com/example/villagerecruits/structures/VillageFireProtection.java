package com.example.villagerecruits.structures;

import com.example.villagerecruits.config.VRConfig;
import com.example.villagerecruits.structures.cityplan.CityPlan;
import com.example.villagerecruits.structures.cityplan.CityPlanManager;
import com.example.villagerecruits.structures.cityplan.Plot;
import com.example.villagerecruits.structures.cityplan.RoadSegment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

/**
 * Guard that decides whether a block in the Overworld falls inside a village structure that must
 * not burn: tower footprints, built plots of city plans and the road corridors connecting them.
 *
 * The protected boxes are derived from the current towers and city plans and cached for a short
 * TTL, then rebuilt on the next lookup.
 */
public final class VillageFireProtection {

    /** How long a protection index is reused before being rebuilt (ticks). */
    private static final long CACHE_TTL_TICKS = 200L;

    /** Horizontal margin and vertical reach of a road corridor box. */
    private static final int ROAD_MARGIN = 3;
    private static final int ROAD_DOWN = 8;
    private static final int ROAD_UP = 8;

    /** Horizontal margin and vertical reach of tower and plot boxes. */
    private static final int PLOT_MARGIN = 2;
    private static final int PLOT_DOWN = 8;
    private static final int PLOT_UP = 32;

    /** Fallback footprint edge for plots whose width/depth are unknown. */
    private static final int PLOT_FALLBACK_SIZE = 12;

    /** Axis-aligned protected volume, all corners inclusive. */
    private record Box(int x0, int y0, int z0, int x1, int y1, int z1) {
        boolean contains(int x, int y, int z) {
            return x >= x0 && x <= x1 && y >= y0 && y <= y1 && z >= z0 && z <= z1;
        }
    }

    /** Boxes bucketed by the 16x16 chunks they intersect; rebuilt lazily, see {@link #index}. */
    private static Map<Long, List<Box>> byChunk = new HashMap<>();
    /**
     * Long.MIN_VALUE marks an index that was never built, so the first lookup always builds it.
     */
    private static long cacheStamp = Long.MIN_VALUE;

    private VillageFireProtection() {}

    /**
     * True when fire must not burn at {@code pos} in {@code level}.
     *
     * <p>Only server-side Overworld lookups with the feature enabled reach the bucket scan.
     */
    public static boolean isProtected(Level level, BlockPos pos) {
        if (pos == null) return false;
        if (!(level instanceof ServerLevel serverLevel)) return false;
        if (serverLevel.m_46472_() != Level.f_46428_) return false;
        if (!VRConfig.COMMON.FIRE_PROTECTION_ENABLED.get()) return false;

        // Each box is filed under every chunk it overlaps, so only the bucket of pos's own chunk
        // needs scanning. The shift floors negatives: x -1 and x -16 fall in chunk -1, x -17 in
        // chunk -2.
        List<Box> boxes = index(serverLevel).get(chunkKey(pos.m_123341_() >> 4, pos.m_123343_() >> 4));
        if (boxes == null) return false;
        for (Box b : boxes) {
            if (b.contains(pos.m_123341_(), pos.m_123342_(), pos.m_123343_())) return true;
        }
        return false;
    }

    /**
     * Drops the cached index so the next lookup rebuilds it.
     */
    public static void reset() {
        byChunk = new HashMap<>();
        cacheStamp = Long.MIN_VALUE;
    }

    private static Map<Long, List<Box>> index(ServerLevel level) {
        long now = level.m_46467_();
        // The index is reused while at most 200 ticks have passed, so box changes can take that
        // long to show. If game time moves backward the difference is negative, and the old index
        // stays until time passes the stamp by more than 200.
        if (cacheStamp != Long.MIN_VALUE && now - cacheStamp <= CACHE_TTL_TICKS) {
            return byChunk;
        }
        Map<Long, List<Box>> built = build(level);
        byChunk = built;
        cacheStamp = now;
        return built;
    }

    /** Re-derives every protected box: all towers, plus built plots and roads of city plans. */
    private static Map<Long, List<Box>> build(ServerLevel level) {
        Map<Long, List<Box>> map = new HashMap<>();

        // Towers: BY_CENTER values are snapshot-copied before iterating.
        for (TowerFootprint.Print p : new ArrayList<>(TowerFootprint.BY_CENTER.values())) {
            if (p == null) continue;
            add(map, new Box(
                    p.minX() - PLOT_MARGIN,
                    p.baseY() - PLOT_DOWN,
                    p.minZ() - PLOT_MARGIN,
                    p.minX() + p.sizeX() - 1 + PLOT_MARGIN,
                    p.baseY() + Math.max(p.sizeY(), PLOT_UP),
                    p.minZ() + p.sizeZ() - 1 + PLOT_MARGIN));
        }

        // City plans: built plots around their anchor, their road connections and built road segments.
        try {
            // A failure while loading is ignored. The build goes on with whatever plans getAll
            // returns, and the tower boxes are kept.
            CityPlanManager.ensureLoaded(level);
        } catch (Throwable ignored) {}
        for (CityPlan plan : new ArrayList<>(CityPlanManager.getAll().values())) {
            if (plan == null) continue;
            // The catch is per plan, so a failing plan loses only its remaining plots and roads.
            // Boxes already added for it and for other plans stay.
            try {
                for (Plot p : plan.plots) {
                    if (p == null || !p.built || p.anchor == null) continue;
                    // The footprint is a square of the larger side, centered on the anchor. Width
                    // 9 and depth 7 give half 4+2=6, so the anchor ±6; an unknown size of 0 uses
                    // 12, giving ±8.
                    int size = Math.max(p.width, p.depth);
                    if (size <= 0) size = PLOT_FALLBACK_SIZE;
                    int half = size / 2 + PLOT_MARGIN;
                    add(map, new Box(
                            p.anchor.m_123341_() - half, p.anchor.m_123342_() - PLOT_DOWN, p.anchor.m_123343_() - half,
                            p.anchor.m_123341_() + half, p.anchor.m_123342_() + PLOT_UP, p.anchor.m_123343_() + half));
                    if (p.roadConnect != null) {
                        add(map, corridor(p.roadConnect, p.anchor, ROAD_MARGIN, ROAD_DOWN, ROAD_UP));
                    }
                }
                for (RoadSegment seg : plan.roads) {
                    if (seg == null || !seg.built || seg.a == null || seg.b == null) continue;
                    add(map, corridor(seg.a, seg.b, ROAD_MARGIN, ROAD_DOWN, ROAD_UP));
                }
            } catch (Throwable ignored) {}
        }
        return map;
    }

    /** Axis-aligned margin box spanning a segment's endpoints. */
    private static Box corridor(BlockPos a, BlockPos b, int margin, int down, int up) {
        // Covers the full rectangle between the endpoints, so a diagonal road protects its whole
        // bounding box. For a (0,64,0) and b (20,70,10) this is x -3..23, y 56..78, z -3..13.
        return new Box(
                Math.min(a.m_123341_(), b.m_123341_()) - margin,
                Math.min(a.m_123342_(), b.m_123342_()) - down,
                Math.min(a.m_123343_(), b.m_123343_()) - margin,
                Math.max(a.m_123341_(), b.m_123341_()) + margin,
                Math.max(a.m_123342_(), b.m_123342_()) + up,
                Math.max(a.m_123343_(), b.m_123343_()) + margin);
    }

    private static void add(Map<Long, List<Box>> map, Box box) {
        int cx0 = box.x0() >> 4;
        int cx1 = box.x1() >> 4;
        int cz0 = box.z0() >> 4;
        int cz1 = box.z1() >> 4;
        // A box crossing chunk borders goes into each bucket it touches; x -17..-1 lands in chunks
        // -2 and -1.
        for (int cx = cx0; cx <= cx1; cx++) {
            for (int cz = cz0; cz <= cz1; cz++) {
                map.computeIfAbsent(chunkKey(cx, cz), k -> new ArrayList<>(4)).add(box);
            }
        }
    }

    private static long chunkKey(int cx, int cz) {
        // cx fills the high 32 bits, and cz is masked so a negative value does not sign-extend
        // over them. cx 1, cz -1 gives 0x00000001FFFFFFFF.
        return ((long) cx << 32) | (cz & 0xFFFFFFFFL);
    }
}
