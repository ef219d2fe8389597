package com.example.villagerecruits.structures;

import com.example.villagerecruits.config.VRConfig;
import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;
import com.example.villagerecruits.structures.cityplan.CityPlan;
import com.example.villagerecruits.structures.cityplan.CityPlanManager;
import com.example.villagerecruits.structures.cityplan.Plot;
import com.example.villagerecruits.structures.workers.WorkerBuildDispatcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FenceBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.chunk.LevelChunk;

/**
 * Sweeps each online village's footprint and clears road debris in front of every door
 * and fence gate, out to {@code doorClearDepth} blocks, so the entrances are never blocked.
 *
 * <p>Doors are found by scanning the tower footprint and every built plot for actual
 * door/gate blocks rather than assuming a side. To keep the per-pass cost small the
 * sweep is <b>time-sliced</b>: each pass handles up to {@code doorClearColumnsPerPass}
 * horizontal columns of a village, then resumes next pass where it stopped.
 *
 * <p>Where a door/gate is found, the corridor is walked outward from the doorframe on
 * both sides; each obstructing cell is cleared if it counts as road debris (not protected,
 * and a fence, a soft or natural block, or the one hardcoded block). A cell that obstructs
 * but is not debris <b>stops</b> the walk without touching anything, as does a step where
 * nothing needed clearing.
 */
public final class DoorwayClearance {

    private DoorwayClearance() {}

    /**
     * Half-width (radius) of the footprint box used when the village's tower footprint
     * is unknown.
     */
    private static final int TOWER_HALF_FALLBACK = 8;
    /** Extra ring around each recorded plot anchor, covering a building's footprint. */
    private static final int PLOT_MARGIN = 1;
    /** Blocks scanned below a box's base Y for a door/gate. */
    private static final int SCAN_BELOW = 6;
    /** Blocks scanned above a box's base Y for a door/gate. */
    private static final int SCAN_ABOVE = 16;
    /** Height of the corridor cleared in front of a doorframe. */
    private static final int GAP_HEIGHT = 2;

    /** Per-village sweep cursors (the columns processed so far this pass). */
    private static final Map<BlockPos, Cursor> CURSORS = new HashMap<>();

    /** Clear all cursors. */
    public static void reset() {
        CURSORS.clear();
    }

    /** Per-village resume point: the footprint box list plus the index/column stepped past. */
    private static final class Cursor {
        List<Box> boxes = new ArrayList<>();
        int boxIndex;
        int column;
    }

    /** A 2-D column region (footprint or a plot ring); doors anywhere in its column range
     *  count, since it is the union of the boxes that defines "where to scan". */
    private record Box(int minX, int minZ, int width, int depth, int baseY) {
        int columns() {
            return width * depth;
        }
    }

    /** One scheduler pass: sweep up to {@code doorClearColumnsPerPass} columns of every
     *  currently online village. */
    public static void tick(ServerLevel level) {
        if (!VRConfig.COMMON.DOOR_CLEAR_ENABLED.get()) return;
        for (VillageFaction faction : VillageFactionManager.getAllFactions()) {
            if (faction.center != null && WorkerBuildDispatcher.isVillageOnline(level, faction.center)) {
                sweep(level, faction.center);
            }
            if (faction.additionalCenters != null) {
                for (BlockPos sc : faction.additionalCenters) {
                    if (sc != null && WorkerBuildDispatcher.isVillageOnline(level, sc)) {
                        sweep(level, sc);
                    }
                }
            }
        }
    }

    private static void sweep(ServerLevel level, BlockPos center) {
        center = center.m_7949_(); // immutable map key
        Cursor cur = CURSORS.computeIfAbsent(center, c -> new Cursor());
        if (cur.boxes.isEmpty() || cur.boxIndex >= cur.boxes.size()) {
            // (Re)build the target boxes at the pass start so they track the village as it
            // grows / plots are added.
            cur.boxes = buildBoxes(center);
            cur.boxIndex = 0;
            cur.column = 0;
            if (cur.boxes.isEmpty()) return;
        }

        int budget = VRConfig.COMMON.DOOR_CLEAR_COLUMNS_PER_PASS.get();
        int depth = VRConfig.COMMON.DOOR_CLEAR_DEPTH.get();
        BlockPos.MutableBlockPos probe = new BlockPos.MutableBlockPos();
        while (budget > 0 && cur.boxIndex < cur.boxes.size()) {
            Box box = cur.boxes.get(cur.boxIndex);
            while (budget > 0 && cur.column < box.columns()) {
                int x = box.minX + (cur.column % box.width);
                int z = box.minZ + (cur.column / box.width);
                cur.column++;
                budget--;
                if (!level.m_7232_(x >> 4, z >> 4)) continue;
                scanColumn(level, box, x, z, depth, probe);
            }
            if (cur.column >= box.columns()) {
                cur.boxIndex++;
                cur.column = 0;
            }
        }
    }

    /** The column regions to sweep this pass: the main footprint box + every built plot ring. */
    private static List<Box> buildBoxes(BlockPos center) {
        List<Box> boxes = new ArrayList<>();
        TowerFootprint.Print print = TowerFootprint.of(center);
        if (print != null) {
            boxes.add(new Box(print.minX(), print.minZ(), print.sizeX(), print.sizeZ(), print.baseY()));
        } else {
            // Footprint unknown — scan a small box centered on the village center.
            boxes.add(new Box(center.m_123341_() - TOWER_HALF_FALLBACK, center.m_123343_() - TOWER_HALF_FALLBACK,
                    TOWER_HALF_FALLBACK * 2 + 1, TOWER_HALF_FALLBACK * 2 + 1, center.m_123342_()));
        }
        CityPlan plan = CityPlanManager.getByCenter(center);
        if (plan != null) {
            for (Plot p : plan.plots) {
                if (!p.built || p.anchor == null) continue;
                int hw = p.width / 2 + PLOT_MARGIN;
                int hd = p.depth / 2 + PLOT_MARGIN;
                boxes.add(new Box(p.anchor.m_123341_() - hw, p.anchor.m_123343_() - hd,
                        hw * 2 + 1, hd * 2 + 1, p.anchor.m_123342_()));
            }
        }
        return boxes;
    }

    /** Probe one column for door/gate frame blocks and clear their approach corridors. */
    private static void scanColumn(ServerLevel level, Box box, int x, int z, int depth, BlockPos.MutableBlockPos probe) {
        LevelChunk chunk = level.m_6325_(x >> 4, z >> 4);
        int minY = Math.max(level.m_141937_(), box.baseY - SCAN_BELOW);
        int maxY = Math.min(level.m_151558_() - 1, box.baseY + SCAN_ABOVE);
        for (int y = minY; y <= maxY; y++) {
            probe.m_122178_(x, y, z);
            BlockState st = chunk.m_8055_(probe);
            Block b = st.m_60734_();
            if (b instanceof DoorBlock) {
                if (st.m_61143_(DoorBlock.f_52730_) == DoubleBlockHalf.LOWER) {
                    clearThrough(level, probe.m_7949_(), st.m_61143_(DoorBlock.f_52726_), depth);
                }
            } else if (b instanceof FenceGateBlock) {
                clearThrough(level, probe.m_7949_(), st.m_61143_(FenceGateBlock.f_54117_), depth);
            }
        }
    }

    /** Clear both faces of a doorframe — the door's own facing side and its mirror — so the
     *  front is open regardless of which way the building points. */
    private static void clearThrough(ServerLevel level, BlockPos door, Direction facing, int depth) {
        clearSide(level, door, facing, depth);
        clearSide(level, door, facing.m_122424_(), depth);
    }

    /** Walk outward from the doorframe, clearing cells {@link #GAP_HEIGHT} high starting at
     *  the frame's own floor; stop at a non-debris obstruction or once a step needed no clearing. */
    private static void clearSide(ServerLevel level, BlockPos door, Direction dir, int depth) {
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int d = 1; d <= depth; d++) {
            boolean cleared = false;
            for (int dy = 0; dy < GAP_HEIGHT; dy++) {
                p.m_122178_(
                        door.m_123341_() + dir.m_122429_() * d,
                        door.m_123342_() + dy,
                        door.m_123343_() + dir.m_122431_() * d);
                BlockState st = level.m_8055_(p);
                if (!isObstruction(level, st, p)) continue; // already open — nothing to do here
                if (!isRoadDebris(st.m_60734_())) return;   // not clearable → stop
                level.m_7731_(p, Blocks.f_50016_.m_49966_(), 35);
                cleared = true;
            }
            if (!cleared) return; // road already open
        }
    }

    /** A cell that is not air and has a non-empty collision shape. */
    private static boolean isObstruction(ServerLevel level, BlockState st, BlockPos p) {
        return !st.m_60795_() && !st.m_60812_(level, p).m_83281_();
    }

    private static boolean isRoadDebris(Block b) {
        if (RoadProtectedTag.isProtected(b)) return false;
        if (b == Blocks.f_152481_) return true;
        if (b instanceof FenceBlock) return true;        // fence rows
        return RoadSoftTag.isSoft(b) || RoadNaturalTag.isNatural(b);
    }
}
