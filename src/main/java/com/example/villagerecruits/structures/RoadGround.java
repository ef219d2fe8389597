package com.example.villagerecruits.structures;

import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Surface probes that decide what a road column may sit on. They walk a column down from
 * its heightmap top to the first relevant block, skipping air, replaceable blocks and
 * trees. {@link #groundCenterY} never forces an unloaded chunk to load: it answers from
 * the chunk generator's height instead.
 */
public final class RoadGround {

    private RoadGround() {}

    /** Generator heights read for unloaded chunks, per dimension, keyed by packed (x, z). */
    private static final ConcurrentHashMap<ResourceKey<Level>, ConcurrentHashMap<Long, Integer>> NOISE_Y = new ConcurrentHashMap<>();
    private static final int NOISE_Y_MAX = 4096; // coarse cap per dimension; cleared wholesale when full

    /** Drop the generator-height cache. */
    public static void reset() { NOISE_Y.clear(); }

    /**
     * Y of the highest block in the column that is not air, not replaceable and not a tree
     * block (see {@link #isTree}), walking down from the WORLD_SURFACE top; {@code top - 1}
     * if none is found.
     */
    public static int surfaceYNoTrees(ServerLevel level, int x, int z) {
        int top = level.m_6924_(Heightmap.Types.WORLD_SURFACE, x, z);
        int minY = level.m_141937_();
        BlockPos.MutableBlockPos c = new BlockPos.MutableBlockPos(x, top, z);
        for (int y = top; y > minY; y--) {
            c.m_142448_(y);
            BlockState st = level.m_8055_(c);
            if (st.m_60795_() || st.m_247087_()) continue;
            Block b = st.m_60734_();
            if (isTree(st, b)) continue;
            return y;
        }
        return top - 1;
    }

    /** True for any block the surface probes look through as part of a tree: a
     *  {@link RoadSoftTag} block or a block in either of the two tree tags. */
    public static boolean isTree(BlockState st, Block b) {
        return RoadSoftTag.isSoft(b)
                || st.m_204336_(BlockTags.f_13035_)
                || st.m_204336_(BlockTags.f_13106_);
    }

    /**
     * Ground Y the road's centre column is laid at: one above the first natural, non-tree
     * block below the MOTION_BLOCKING_NO_LEAVES top, or the Y of a protected block met first.
     */
    public static int groundCenterY(ServerLevel level, int x, int z) {
        if (!level.m_7232_(x >> 4, z >> 4)) {
            // Unloaded: answer from the chunk generator's height without generating the chunk,
            // and cache it since the same column may be asked again.
            long key = ((long) x << 32) | (z & 0xFFFFFFFFL);
            ConcurrentHashMap<Long, Integer> noiseY = NOISE_Y.computeIfAbsent(level.m_46472_(), d -> new ConcurrentHashMap<>());
            Integer cached = noiseY.get(key);
            if (cached != null) return cached;
            int y = level.m_7726_().m_8481_().m_214096_(x, z,
                    Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, level, level.m_7726_().m_214994_());
            if (noiseY.size() >= NOISE_Y_MAX) noiseY.clear();
            noiseY.put(key, y);
            return y;
        }
        int top = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        int minY = level.m_141937_();
        BlockPos.MutableBlockPos c = new BlockPos.MutableBlockPos(x, top, z);
        for (int y = top; y > minY; y--) {
            c.m_142448_(y);
            BlockState st = level.m_8055_(c);
            Block b = st.m_60734_();
            // A protected block is not walked through: its own Y is the answer.
            if (RoadProtectedTag.isProtected(b)) return y;
            if (st.m_60795_() || st.m_247087_()) continue;
            if (isTree(st, b)) continue;
            if (!RoadNaturalTag.isNatural(b)) continue;
            return y + 1;
        }
        return top;
    }

    /** Whether the first non-air, non-replaceable, non-tree block of the column is natural
     *  and not protected; true if the column has no such block. */
    public static boolean surfaceIsNatural(ServerLevel level, int x, int z) {
        int top = level.m_6924_(Heightmap.Types.WORLD_SURFACE, x, z);
        int minY = level.m_141937_();
        BlockPos.MutableBlockPos c = new BlockPos.MutableBlockPos(x, top, z);
        for (int y = top; y > minY; y--) {
            c.m_142448_(y);
            BlockState st = level.m_8055_(c);
            if (st.m_60795_() || st.m_247087_()) continue;
            Block b = st.m_60734_();
            // A tree on the column doesn't taint it.
            if (isTree(st, b)) continue;
            if (RoadProtectedTag.isProtected(b)) return false;
            return RoadNaturalTag.isNatural(b);
        }
        return true; // no ground found in the column
    }

    /** Water surface Y at this column, or Integer.MIN_VALUE if a solid non-tree block is met
     *  before any water. Air and tree blocks above the water are looked through. */
    public static int waterSurfaceY(ServerLevel level, int x, int z) {
        int top = level.m_6924_(Heightmap.Types.WORLD_SURFACE, x, z);
        int minY = level.m_141937_();
        BlockPos.MutableBlockPos c = new BlockPos.MutableBlockPos(x, top, z);
        for (int y = top; y > minY; y--) {
            c.m_142448_(y);
            BlockState st = level.m_8055_(c);
            if (st.m_60819_().m_205070_(FluidTags.f_13131_)) return y;
            if (st.m_60795_() || isTree(st, st.m_60734_())) continue;
            return Integer.MIN_VALUE;
        }
        return Integer.MIN_VALUE;
    }

    /** Y of an existing bridge deck at this column — the first solid non-tree block, in the
     *  deck tag, with air, a replaceable block or water beneath — or Integer.MIN_VALUE. */
    public static int existingBridgeDeckY(ServerLevel level, int x, int z) {
        int top = level.m_6924_(Heightmap.Types.WORLD_SURFACE, x, z);
        int minY = level.m_141937_();
        BlockPos.MutableBlockPos c = new BlockPos.MutableBlockPos(x, top, z);
        for (int y = top; y > minY; y--) {
            c.m_142448_(y);
            BlockState st = level.m_8055_(c);
            if (st.m_60795_() || st.m_247087_()) continue;
            Block b = st.m_60734_();
            if (isTree(st, b)) continue;
            if (!st.m_204336_(BlockTags.f_13090_)) return Integer.MIN_VALUE;
            // Require open space beneath to distinguish a deck from solid ground.
            BlockState below = level.m_8055_(c.m_7495_());
            boolean suspended = below.m_60795_()
                    || below.m_247087_()
                    || below.m_60819_().m_205070_(FluidTags.f_13131_);
            return suspended ? y : Integer.MIN_VALUE;
        }
        return Integer.MIN_VALUE;
    }
}
