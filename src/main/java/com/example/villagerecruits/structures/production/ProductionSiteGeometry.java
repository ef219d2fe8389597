package com.example.villagerecruits.structures.production;

import com.example.villagerecruits.structures.workers.WorkerStructureProvider;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;

/**
 * Where things sit inside a production site, read from the structure NBT: chest and work-area positions
 * rotate with the site facing, and the footprint size comes from the NBT's width and depth. Results are
 * cached per structure key (and facing).
 */
public final class ProductionSiteGeometry {
    private ProductionSiteGeometry() {
    }

    /**
     * Entries are keyed "structureKey|normalized degrees", and that key alone picks the entry. The
     * NBT is read with whichever level and anchor asked first.
     */
    private static final ConcurrentMap<String, int[]> CHEST = new ConcurrentHashMap<>();
    private static final ConcurrentMap<String, int[]> AREA = new ConcurrentHashMap<>();
    /**
     * computeIfAbsent stores nothing when it returns null, so a miss is cached as this empty array
     * to avoid reading the NBT on every call. A cached miss stays until clearCache.
     */
    private static final int[] NONE = new int[0]; // cached "nothing found" marker

    /** Drops all cached geometry. */
    public static void clearCache() {
        CHEST.clear();
        AREA.clear();
        FOOTPRINT.clear();
    }

    /**
     * Cell (x,y,z) of a structure laid out w x d, rotated {@code deg} (0/90/180/270), to an offset relative
     * to the anchor at the footprint center; y is unchanged.
     */
    private static int[] cellToAnchorRel(int w, int d, int deg, int x, int y, int z) {
        boolean swap = deg == 90 || deg == 270;
        int nw = swap ? d : w;
        int nd = swap ? w : d;
        int rx;
        int rz;
        // Any degree other than 90, 180 or 270 falls to default and is not rotated.
        switch (deg) {
            case 90 -> {
                rx = d - 1 - z;
                rz = x;
            }
            case 180 -> {
                rx = w - 1 - x;
                rz = d - 1 - z;
            }
            case 270 -> {
                rx = z;
                rz = w - 1 - x;
            }
            default -> {
                rx = x;
                rz = z;
            }
        }
        // The anchor sits at the footprint center. For a 15x15 site ox = 7 and oz = -7, so cell
        // (0,0) maps to (-7,-7) and cell (14,14) to (7,7).
        int ox = (nw - 1) / 2;
        // Unary minus binds before the division, which truncates toward zero. With a side of 12,
        // ox = 5 and oz = -11/2 = -5, so x runs -6..5 and z runs -5..6.
        int oz = -(nd - 1) / 2;
        return new int[] { ox - (nw - 1 - rx), y, oz + rz };
    }

    /** World position of a site's first chest, or null when the NBT has none. */
    public static BlockPos chestPos(ServerLevel level, BlockPos anchor, String key, int deg) {
        int[] rel = chestRel(level, anchor, key, deg);
        return rel == null ? null : anchor.m_7918_(rel[0], rel[1], rel[2]);
    }

    private static int[] chestRel(ServerLevel level, BlockPos anchor, String key, int deg) {
        // For example, -90 becomes 270 and 450 becomes 90.
        int normDeg = ((deg % 360) + 360) % 360;
        int[] rel = CHEST.computeIfAbsent(key + "|" + normDeg, k -> {
            CompoundTag nbt = nbtOf(level, anchor, key);
            // Tag types 9 and 10 are the NBT list and compound types.
            if (nbt == null || !nbt.m_128425_("blocks", 9)) return NONE;
            int w = nbt.m_128451_("width");
            int d = nbt.m_128451_("depth");
            ListTag blocks = nbt.m_128437_("blocks", 10);
            for (int i = 0; i < blocks.size(); i++) {
                CompoundTag b = blocks.m_128728_(i);
                // Only the first chest in block-list order counts. On the 15x15 wheat farm, chest
                // cell (2,1,2) gives (-5,1,-5) at 0 degrees and (5,1,-5) at 90.
                if ("minecraft:chest".equals(b.m_128461_("block"))) {
                    return cellToAnchorRel(w, d, normDeg, b.m_128451_("x"), b.m_128451_("y"), b.m_128451_("z"));
                }
            }
            return NONE;
        });
        return rel.length == 0 ? null : rel;
    }

    /** Authored worker work-area box at the given site position and facing, or null when undeclared. */
    public static int[] areaBox(ServerLevel level, BlockPos anchor, String key, int deg) {
        int normDeg = ((deg % 360) + 360) % 360;
        int[] rel = AREA.computeIfAbsent(key + "|" + normDeg, k -> {
            int[] decl = ProductionStructurePool.areaOf(key);
            if (decl == null) return NONE;
            CompoundTag nbt = nbtOf(level, anchor, key);
            if (nbt == null) return NONE;
            int w = nbt.m_128451_("width");
            int d = nbt.m_128451_("depth");
            // rotate both corners, anchor them, re-normalize min/max so a rotated box stays a valid box
            int[] a = cellToAnchorRel(w, d, normDeg, decl[0], decl[1], decl[2]);
            int[] b = cellToAnchorRel(w, d, normDeg, decl[3], decl[4], decl[5]);
            // At 180 degrees, x cells 2..4 on a 15-wide site become 12..10, which is why the
            // min/max step is needed.
            return new int[] {
                    Math.min(a[0], b[0]), Math.min(a[1], b[1]), Math.min(a[2], b[2]),
                    Math.max(a[0], b[0]), Math.max(a[1], b[1]), Math.max(a[2], b[2]) };
        });
        if (rel.length == 0) return null;
        // Each call builds a fresh array in world coordinates, so callers may change it without
        // touching the cache.
        return new int[] {
                anchor.m_123341_() + rel[0], anchor.m_123342_() + rel[1], anchor.m_123343_() + rel[2],
                anchor.m_123341_() + rel[3], anchor.m_123342_() + rel[4], anchor.m_123343_() + rel[5] };
    }

    /** Footprint side length: max(width, depth) of the structure NBT, memoized per key (11 fallback). */
    public static int footprintSide(ServerLevel level, BlockPos anchor, String key) {
        // This is check-then-put, so two threads may both read the NBT and the later put wins.
        Integer cached = FOOTPRINT.get(key);
        if (cached != null) return cached;
        CompoundTag nbt = nbtOf(level, anchor, key);
        // The 11 fallback for missing NBT is memoized too, until clearCache. Facing does not
        // matter here; the cow pen gives 13.
        int side = nbt == null ? 11 : Math.max(nbt.m_128451_("width"), nbt.m_128451_("depth"));
        FOOTPRINT.put(key, side);
        return side;
    }

    /** The structure key's memoized footprint side when already measured (no NBT read). */
    public static Integer cachedFootprintSide(String key) {
        // Unmeasured keys give null, and no NBT is read.
        return key == null ? null : FOOTPRINT.get(key);
    }

    private static final ConcurrentMap<String, Integer> FOOTPRINT = new ConcurrentHashMap<>();

    private static CompoundTag nbtOf(ServerLevel level, BlockPos anchor, String key) {
        return WorkerStructureProvider.baseNbt(level, anchor, key);
    }
}
