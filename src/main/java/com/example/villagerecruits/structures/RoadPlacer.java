/*
 * Builds village roads in the world a little at a time. start queues a RoadPlan, and at the end of
 * each server tick the next plan's position lists are copied into one queue per phase, and the
 * queues are drained in a fixed order under a shared operation budget. All state is static, so
 * only one plan is built at a time and later plans wait in pendingPlans. Each column helper
 * returns how many operations it spent, never less than one, so the budget always advances. A
 * phase only begins once every earlier queue is empty, which keeps filling and clearing ahead of
 * planks, fences, stairs, road and grass.
 */
package com.example.villagerecruits.structures;

import java.util.ArrayDeque;
import java.util.Queue;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.FenceBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Tick-paced road construction. A plan only holds collected block positions; this
 * writes a capped number of blocks per server tick.
 *
 * Per-tick ordering:
 *   1. flatten      — replace modifiable surface blocks with the biome terrain block
 *   2. fill         — extend the terrain block down over non-solid columns
 *   3. clear        — above the road, only natural blocks (and low fences) are removed
 *   4. trees        — chop trees above the road
 *   5. side clear   — low headroom beside the road
 *   6. bridge clear — low headroom above bridge decks
 *   7. planks       — biome bridge deck
 *   8. fences       — fill down under posts, clear bridge gaps, place rails, connect them
 *   9. stairs       — biome stairs
 *  10. asphalt      — final road surface
 *  11. grass        — periphery terrain
 */
@Mod.EventBusSubscriber(modid = "village_recruits")
public class RoadPlacer {
    /** Block-placement budget per server tick (each counts ~1 toward the cap). */
    private static final int OPS_PER_TICK = 8000;
    /**
     * Shared air state, written wherever a position is cleared.
     */
    private static final BlockState AIR = Blocks.f_50016_.m_49966_();
    /** Bridges: only clear this many blocks above deck. */
    private static final int BRIDGE_CLEAR_HEIGHT = 3;
    /**
     * Upper bound for clearAbove and clearTrees; both loops stop before y reaches the position's y
     * plus this value, also clamped to the level's m_151558_ value.
     */
    private static final int CLEAR_HEIGHT_ABOVE = 48;
    /**
     * Headroom for clearSideHeadroom, and the height within which clearAbove also removes fences;
     * both count from one above the position, so heights 1 to 3 are affected.
     */
    private static final int SIDE_CLEAR_HEIGHT = 3;

    /**
     * Level of the plan being built; loadNextPlan sets it and it is nulled when building stops, so
     * every helper that reads it must run only inside onTick after the null check.
     */
    private static ServerLevel level;
    /**
     * One queue per phase, each filled from the matching plan list; which list a plan puts a
     * position in decides what happens to it and when.
     */
    private static final Queue<BlockPos> flattenQueue = new ArrayDeque<>();
    private static final Queue<BlockPos> fillQueue = new ArrayDeque<>();
    private static final Queue<BlockPos> clearQueue = new ArrayDeque<>();
    private static final Queue<BlockPos> roadQueue = new ArrayDeque<>();
    private static final Queue<BlockPos> grassQueue = new ArrayDeque<>();
    private static final Queue<BlockPos> treeClearQueue = new ArrayDeque<>();
    private static final Queue<BlockPos> sideClearQueue = new ArrayDeque<>();
    /** Bridge deck planks, placed before asphalt. */
    private static final Queue<BlockPos> plankQueue = new ArrayDeque<>();
    private static final Queue<BlockPos> bridgeClearQueue = new ArrayDeque<>();
    /**
     * Fence work runs as four phases in order: fill under posts, remove rails at gaps, place
     * rails, then recompute connections.
     */
    private static final Queue<BlockPos> fenceDownQueue = new ArrayDeque<>();
    private static final Queue<BlockPos> fenceClearQueue = new ArrayDeque<>();
    private static final Queue<BlockPos> fenceQueue = new ArrayDeque<>();
    /** setFast skips neighbour updates; recompute fence connections via Block#m_49931_ after placement. */
    private static final Queue<BlockPos> fenceConnectQueue = new ArrayDeque<>();
    /**
     * Stairs carry their own facing, so this queue holds RoadPlan.Stair entries rather than bare
     * positions.
     */
    private static final Queue<RoadPlan.Stair> stairQueue = new ArrayDeque<>();

    /** Plans waiting to be built, processed one at a time. */
    private static final ArrayDeque<RoadPlan> pendingPlans = new ArrayDeque<>();

    /**
     * Set by start and cleared when the last plan finishes or reset runs; onTick does nothing
     * while it is false.
     */
    private static boolean active = false;

    /** Queue a plan for construction (processed after the current one finishes). */
    public static void start(RoadPlan plan) {
        // A plan without a level is dropped silently, since every phase reads blocks through the
        // level.
        if (plan == null || plan.level == null) return;
        // Nothing is built here; the plan is loaded on a later server tick, once the current work
        // is empty.
        pendingPlans.add(plan);
        active = true;
    }

    /**
     * Pops the next plan and fills every phase queue with its lists; returns false when no plan is
     * waiting, which onTick treats as the signal to stop.
     */
    private static boolean loadNextPlan() {
        RoadPlan plan = pendingPlans.poll();
        if (plan == null) return false;
        level = plan.level;
        flattenQueue.clear();
        fillQueue.clear();
        clearQueue.clear();
        roadQueue.clear();
        grassQueue.clear();
        treeClearQueue.clear();
        sideClearQueue.clear();
        plankQueue.clear();
        bridgeClearQueue.clear();
        fenceDownQueue.clear();
        fenceClearQueue.clear();
        fenceQueue.clear();
        fenceConnectQueue.clear();
        stairQueue.clear();
        flattenQueue.addAll(plan.flattenBlocks);
        fillQueue.addAll(plan.fillBlocks);
        clearQueue.addAll(plan.clearBlocks);
        roadQueue.addAll(plan.roadBlocks);
        grassQueue.addAll(plan.grassBlocks);
        treeClearQueue.addAll(plan.treeClearBlocks);
        sideClearQueue.addAll(plan.sideClearBlocks);
        plankQueue.addAll(plan.plankBlocks);
        bridgeClearQueue.addAll(plan.bridgeClearBlocks);
        fenceDownQueue.addAll(plan.fenceDownBlocks);
        fenceClearQueue.addAll(plan.fenceClearBlocks);
        fenceQueue.addAll(plan.fenceBlocks);
        // Every placed fence is revisited in the connect phase, because setFast places fences
        // without neighbour updates.
        fenceConnectQueue.addAll(plan.fenceBlocks);
        // The four positions derived from each bridge gap are also revisited, so rails beside a
        // removed rail can change their connections; any of these positions that holds no fence
        // costs one op and is skipped.
        for (BlockPos gap : plan.fenceClearBlocks) {
            fenceConnectQueue.add(gap.m_122012_());
            fenceConnectQueue.add(gap.m_122019_());
            fenceConnectQueue.add(gap.m_122029_());
            fenceConnectQueue.add(gap.m_122024_());
        }
        stairQueue.addAll(plan.stairBlocks);
        return true;
    }

    /**
     * True only when every phase queue is empty; pendingPlans is not considered here.
     */
    private static boolean workEmpty() {
        return flattenQueue.isEmpty() && fillQueue.isEmpty() && clearQueue.isEmpty()
            && roadQueue.isEmpty() && grassQueue.isEmpty()
            && treeClearQueue.isEmpty() && sideClearQueue.isEmpty() && plankQueue.isEmpty()
            && bridgeClearQueue.isEmpty()
            && fenceDownQueue.isEmpty() && fenceClearQueue.isEmpty() && fenceQueue.isEmpty() && fenceConnectQueue.isEmpty()
            && stairQueue.isEmpty();
    }

    /** True while blocks are still being placed (or plans are queued). */
    public static boolean isBusy() {
        // Also true between start and the first tick, because active is set before any queue is
        // loaded.
        return active || !workEmpty() || !pendingPlans.isEmpty();
    }

    /** Clear all queues and pending plans. */
    public static void reset() {
        // Drops the current work and every pending plan; used both when the level becomes unusable
        // and after the last plan finishes.
        active = false;
        level = null;
        flattenQueue.clear();
        fillQueue.clear();
        clearQueue.clear();
        roadQueue.clear();
        grassQueue.clear();
        treeClearQueue.clear();
        sideClearQueue.clear();
        plankQueue.clear();
        bridgeClearQueue.clear();
        fenceDownQueue.clear();
        fenceClearQueue.clear();
        fenceQueue.clear();
        fenceConnectQueue.clear();
        stairQueue.clear();
        pendingPlans.clear();
    }

    @SubscribeEvent
    public static void onTick(TickEvent.ServerTickEvent event) {
        if (!active) return;
        if (event.side.isClient()) return;  // the server places the road
        // Build only at END.
        if (event.phase != TickEvent.Phase.END) return;

        // Current plan finished — start the next queued one, or shut down if nothing's left.
        if (workEmpty()) {
            // Reached on the first tick after start and whenever a plan's queues have all drained.
            if (!loadNextPlan()) {
                active = false;
                level = null;
                return;
            }
        }
        // If the level or its server is missing, or the server's m_129918_ check is true, all work
        // including pending plans is discarded rather than retried.
        if (level == null || level.m_7654_() == null || level.m_7654_().m_129918_()) {
            reset();
            return;
        }

        // Shared budget for every phase this tick; one position can cost many ops, so ops may
        // overshoot OPS_PER_TICK by up to one column's cost before the loops notice.
        int ops = 0;
        // 1. Flatten weird blocks to terrain.
        while (!flattenQueue.isEmpty() && ops < OPS_PER_TICK) {
            BlockPos pos = flattenQueue.poll();
            // Tower columns and blocks that are protected, or not soft, natural or road, are
            // skipped but still cost one op.
            if (isRoadModifiable(pos, level.m_46745_(pos).m_8055_(pos))) {
                setFast(pos, getTerrainBlockForBiome(pos).m_49966_());
            }
            ops++;
        }
        // Each loop exits either with its queue empty or with the budget used up, so passing this
        // check means the phase finished and the next one may start; the same holds for every
        // check below.
        if (ops >= OPS_PER_TICK) return;
        // 2. Fill under + 3. clear above.
        while (!fillQueue.isEmpty() && ops < OPS_PER_TICK) {
            BlockPos pos = fillQueue.poll();
            // Each position costs the number of blocks filled beneath it, or one if none.
            ops += fillDown(pos);
        }
        if (ops >= OPS_PER_TICK) return;
        while (!clearQueue.isEmpty() && ops < OPS_PER_TICK) {
            BlockPos pos = clearQueue.poll();
            // clearAbove counts every y it scans, so a position costs up to 47 ops whether or not
            // anything was removed.
            ops += clearAbove(pos);
        }
        if (ops >= OPS_PER_TICK) return;
        while (!treeClearQueue.isEmpty() && ops < OPS_PER_TICK) {
            BlockPos pos = treeClearQueue.poll();
            // Unlike clearAbove, this scan starts at the position itself rather than one above it.
            ops += clearTrees(pos);
        }
        if (ops >= OPS_PER_TICK) return;
        while (!sideClearQueue.isEmpty() && ops < OPS_PER_TICK) {
            BlockPos pos = sideClearQueue.poll();
            ops += clearSideHeadroom(pos);
        }
        if (ops >= OPS_PER_TICK) return;
        // Bridges — small clear above deck.
        while (!bridgeClearQueue.isEmpty() && ops < OPS_PER_TICK) {
            BlockPos pos = bridgeClearQueue.poll();
            ops += clearBridgeAbove(pos);
        }
        if (ops >= OPS_PER_TICK) return;
        // Bridge deck planks.
        while (!plankQueue.isEmpty() && ops < OPS_PER_TICK) {
            BlockPos pos = plankQueue.poll();
            // No phase ever writes a tower column; the skip still costs one op so the loop
            // advances.
            if (TowerFootprint.isTowerColumn(pos)) { ops++; continue; }
            // The wood is looked up per position, so a bridge that crosses a biome border can
            // change planks partway.
            setFast(pos, getPlanksForBiome(pos).m_49966_());
            ops++;
        }
        if (ops >= OPS_PER_TICK) return;
        while (!fenceDownQueue.isEmpty() && ops < OPS_PER_TICK) {
            BlockPos pos = fenceDownQueue.poll();
            // Fills fence blocks down beneath each post until it reaches non-soft ground, before
            // the rails themselves are placed.
            ops += fillDownFence(pos);
        }
        if (ops >= OPS_PER_TICK) return;
        // Bridge gaps — remove rails.
        while (!fenceClearQueue.isEmpty() && ops < OPS_PER_TICK) {
            BlockPos pos = fenceClearQueue.poll();
            if (TowerFootprint.isTowerColumn(pos)) { ops++; continue; }
            // Only an existing fence is removed; any other block at a gap position is left alone.
            if (level.m_46745_(pos).m_8055_(pos).m_60734_() instanceof FenceBlock) {
                setFast(pos, AIR);
            }
            ops++;
        }
        if (ops >= OPS_PER_TICK) return;
        while (!fenceQueue.isEmpty() && ops < OPS_PER_TICK) {
            BlockPos pos = fenceQueue.poll();
            BlockState cur = level.m_46745_(pos).m_8055_(pos);
            // An existing fence is also overwritten, so a rail of another wood is replaced by this
            // biome's fence.
            if (isRoadModifiable(pos, cur) || cur.m_60734_() instanceof FenceBlock) {
                BlockState fence = getFenceForBiome(pos).m_49966_();
                // Waterlog fences placed in water.
                if (cur.m_60819_().m_205070_(FluidTags.f_13131_)
                    && fence.m_61138_(BlockStateProperties.f_61362_)) {
                    fence = fence.m_61124_(BlockStateProperties.f_61362_, Boolean.TRUE);
                }
                setFast(pos, fence);
            }
            ops++;
        }
        if (ops >= OPS_PER_TICK) return;
        while (!fenceConnectQueue.isEmpty() && ops < OPS_PER_TICK) {
            BlockPos pos = fenceConnectQueue.poll();
            BlockState cur = level.m_46745_(pos).m_8055_(pos);
            if (cur.m_60734_() instanceof FenceBlock) {
                // Runs after all fence placement and gap removal, so connections are computed
                // against the final neighbouring blocks; an unchanged result is not written.
                BlockState upd = Block.m_49931_(cur, level, pos);
                if (upd != cur) setFast(pos, upd);
            }
            ops++;
        }
        if (ops >= OPS_PER_TICK) return;
        while (!stairQueue.isEmpty() && ops < OPS_PER_TICK) {
            RoadPlan.Stair stair = stairQueue.poll();
            BlockPos pos = stair.pos;
            // Stairs use the biome's wood and the facing from the plan; unmodifiable spots are
            // skipped at one op.
            if (isRoadModifiable(pos, level.m_46745_(pos).m_8055_(pos))) {
                BlockState stairState = woodForBiome(pos).stairs.m_49966_()
                    .m_61124_(StairBlock.f_56841_, stair.facing);
                setFast(pos, stairState);
            }
            ops++;
        }
        if (ops >= OPS_PER_TICK) return;
        // Asphalt path.
        while (!roadQueue.isEmpty() && ops < OPS_PER_TICK) {
            BlockPos pos = roadQueue.poll();
            // Road blocks count as modifiable, so running over existing road only reaches setFast,
            // which writes nothing when the state is already the same.
            if (isRoadModifiable(pos, level.m_46745_(pos).m_8055_(pos))) {
                setFast(pos, Blocks.f_152481_.m_49966_());
            }
            ops++;
        }
        if (ops >= OPS_PER_TICK) return;
        // Grass peripheries.
        while (!grassQueue.isEmpty() && ops < OPS_PER_TICK) {
            BlockPos pos = grassQueue.poll();
            // Skipped positions still count, keeping each queue entry at a cost of at least one
            // op.
            if (!isRoadModifiable(pos, level.m_46745_(pos).m_8055_(pos))) {
                ops++;
                continue;
            }
            Block terrain = getTerrainBlockForBiome(pos);
            if (terrain == Blocks.f_50493_) {
                setFast(pos, Blocks.f_152481_ == null ? terrain.m_49966_() : Blocks.f_50440_.m_49966_());
            } else {
                setFast(pos, terrain.m_49966_());
            }
            ops++;
        }

        // When plans are still pending, active stays true and the next tick loads one; otherwise
        // everything is reset.
        if (workEmpty() && pendingPlans.isEmpty()) reset();
    }

    /** The biome-appropriate ground block around the road; two biomes get their own block. */
    private static Block getTerrainBlockForBiome(BlockPos pos) {
        // Called per position, so flatten, fill and grass follow biome borders block by block.
        Holder<Biome> biomeHolder = level.m_204166_(pos);
        if (biomeHolder.m_203565_(Biomes.f_48203_)) return Blocks.f_50062_;
        if (biomeHolder.m_203565_(Biomes.f_48159_)) return Blocks.f_50394_;
        return Blocks.f_50493_;
    }

    /** Wood used for bridges, rails and stairs, chosen by biome. */
    private enum Wood {
        /**
         * Each constant lists planks, fence and stairs in that order, matching the constructor.
         */
        OAK(Blocks.f_50705_, Blocks.f_50132_, Blocks.f_50086_),
        SPRUCE(Blocks.f_50741_, Blocks.f_50479_, Blocks.f_50269_),
        BIRCH(Blocks.f_50742_, Blocks.f_50480_, Blocks.f_50270_),
        JUNGLE(Blocks.f_50743_, Blocks.f_50481_, Blocks.f_50271_),
        ACACIA(Blocks.f_50744_, Blocks.f_50482_, Blocks.f_50372_),
        DARK_OAK(Blocks.f_50745_, Blocks.f_50483_, Blocks.f_50373_),
        MANGROVE(Blocks.f_220865_, Blocks.f_220852_, Blocks.f_220848_),
        CHERRY(Blocks.f_271304_, Blocks.f_271219_, Blocks.f_271206_);

        final Block planks;
        final Block fence;
        final Block stairs;

        Wood(Block planks, Block fence, Block stairs) {
            this.planks = planks;
            this.fence = fence;
            this.stairs = stairs;
        }
    }

    /**
     * Matches substrings of the biome key's path in a fixed order, and the first hit wins, e.g.
     * "bamboo_jungle" gives JUNGLE and "snowy_taiga" gives SPRUCE.
     */
    private static Wood woodForBiome(BlockPos pos) {
        Holder<Biome> holder = level.m_204166_(pos);
        // A biome with no registry key yields an empty path, which matches nothing and falls
        // through to OAK.
        String id = holder.m_203543_().map(k -> k.m_135782_().m_135815_()).orElse("");
        if (id.contains("mangrove")) return Wood.MANGROVE;
        if (id.contains("cherry")) return Wood.CHERRY;
        if (id.contains("bamboo") || id.contains("jungle")) return Wood.JUNGLE;
        if (id.contains("savanna")) return Wood.ACACIA;
        if (id.contains("dark_forest")) return Wood.DARK_OAK;
        if (id.contains("birch")) return Wood.BIRCH;
        // These are plain substring tests, so any path containing "ice", such as "ice_spikes",
        // also gets SPRUCE.
        if (id.contains("taiga") || id.contains("grove") || id.contains("snowy")
            || id.contains("frozen") || id.contains("ice")) return Wood.SPRUCE;
        return Wood.OAK;
    }

    private static Block getPlanksForBiome(BlockPos pos) {
        return woodForBiome(pos).planks;
    }

    private static Block getFenceForBiome(BlockPos pos) {
        return woodForBiome(pos).fence;
    }

    /**
     * Same downward walk as fillDown but writes fence states, waterlogging each one placed where
     * the existing fluid matches the water tag; returns the number of blocks written, or one if
     * the first block below is not soft.
     */
    private static int fillDownFence(BlockPos pos) {
        if (TowerFootprint.isTowerColumn(pos)) return 1;
        LevelChunk chunk = level.m_46745_(pos);
        BlockState dryFence = getFenceForBiome(pos).m_49966_();
        // Falls back to the dry state when this fence has no waterlogged property, so wet and dry
        // writes are then identical.
        BlockState wetFence = dryFence.m_61138_(BlockStateProperties.f_61362_)
            ? dryFence.m_61124_(BlockStateProperties.f_61362_, Boolean.TRUE) : dryFence;
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos(pos.m_123341_(), pos.m_123342_() - 1, pos.m_123343_());
        int minY = level.m_141937_();
        int ops = 0;
        // Stops above the level's minimum y, so the lowest row is never written even if it is
        // soft.
        while (cursor.m_123342_() > minY) {
            BlockState state = chunk.m_8055_(cursor);
            Block block = state.m_60734_();
            boolean soft = state.m_60795_() || state.m_247087_() || RoadSoftTag.isSoft(block);
            if (!soft) break;
            boolean water = state.m_60819_().m_205070_(FluidTags.f_13131_);
            setFast(chunk, cursor, water ? wetFence : dryFence);
            ops++;
            cursor.m_122184_(0, -1, 0);
        }
        // The one-op minimum keeps the caller's budget loop advancing.
        return ops == 0 ? 1 : ops;
    }

    /** Blocks we may overwrite while building the road path / flatten. Never a tower
     *  column or anything in the protected terrain tag. */
    private static boolean isRoadModifiable(BlockPos pos, BlockState state) {
        // Tower columns and protected blocks are refused before any softness test, so protection
        // wins over the soft and natural tags.
        if (TowerFootprint.isTowerColumn(pos)) return false;
        Block b = state.m_60734_();
        if (RoadProtectedTag.isProtected(b)) return false;
        return state.m_60795_()
            || state.m_247087_()
            || RoadSoftTag.isSoft(b)
            || RoadNaturalTag.isNatural(b)
            || b == Blocks.f_152481_;
    }

    /** Fast block placement: swap the state in the chunk directly, then notify the level
     *  and send the change to clients. Resolves the chunk from the target position. */
    private static void setFast(BlockPos pos, BlockState state) {
        // Convenience overload that resolves the chunk on each call; the column helpers resolve it
        // once and pass it in.
        setFast(level.m_46745_(pos), pos, state);
    }

    private static void setFast(LevelChunk chunk, BlockPos pos, BlockState state) {
        // An identical state means nothing is written and no update is sent.
        if (chunk.m_8055_(pos) == state) return;
        BlockState old = chunk.m_6978_(pos, state, false);
        // The level and clients are notified only when the chunk write returns a non-null previous
        // state.
        if (old != null) {
            level.m_6559_(pos, old, state);
            level.m_7726_().m_8450_(pos);
        }
    }

    /** Extend the terrain block down until solid ground. */
    private static int fillDown(BlockPos pos) {
        // Example: a position at y 64 with soft blocks at 63 and 62 and solid ground at 61 gets
        // terrain at 63 and 62, and the call returns 2.
        if (TowerFootprint.isTowerColumn(pos)) return 1;
        LevelChunk chunk = level.m_46745_(pos);
        // The terrain is taken from the biome at the top position and used for the whole column.
        Block terrain = getTerrainBlockForBiome(pos);
        BlockState terrainState = terrain.m_49966_();
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos(pos.m_123341_(), pos.m_123342_() - 1, pos.m_123343_());
        int minY = level.m_141937_();
        int ops = 0;
        while (cursor.m_123342_() > minY) {
            BlockState state = chunk.m_8055_(cursor);
            Block block = state.m_60734_();
            boolean soft = state.m_60795_()
                || state.m_247087_()
                || RoadSoftTag.isSoft(block);
            if (!soft) break;
            setFast(chunk, cursor, terrainState);
            ops++;
            cursor.m_122184_(0, -1, 0);
        }
        return ops == 0 ? 1 : ops;
    }

    /** Strip the column above the path so hills/trees can't block passage. */
    private static int clearAbove(BlockPos pos) {
        // Cost depends on height, not on how much is removed; a position at y 64 scans y 65 to
        // 111.
        if (TowerFootprint.isTowerColumn(pos)) return 1;
        LevelChunk chunk = level.m_46745_(pos);
        int maxY = Math.min(pos.m_123342_() + CLEAR_HEIGHT_ABOVE, level.m_151558_());
        int ops = 0;
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos(pos.m_123341_(), pos.m_123342_() + 1, pos.m_123343_());
        for (int y = pos.m_123342_() + 1; y < maxY; y++) {
            cursor.m_142448_(y);
            Block block = chunk.m_8055_(cursor).m_60734_();
            if (RoadNaturalTag.isNatural(block) && !RoadProtectedTag.isProtected(block)) {
                setFast(chunk, cursor, AIR);
            } else if (y - pos.m_123342_() <= SIDE_CLEAR_HEIGHT
                && block instanceof FenceBlock) {
                // Fences just above the road are cleared too.
                setFast(chunk, cursor, AIR);
            }
            ops++;
        }
        return ops == 0 ? 1 : ops;
    }

    /**
     * Removes f_13035_ tag states outright, and f_13106_ tag states only when isTreeLog finds a
     * tree above them, up to the same clamped height as clearAbove.
     */
    private static int clearTrees(BlockPos pos) {
        if (TowerFootprint.isTowerColumn(pos)) return 1;
        LevelChunk chunk = level.m_46745_(pos);
        int maxY = Math.min(pos.m_123342_() + CLEAR_HEIGHT_ABOVE, level.m_151558_());
        int ops = 0;
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
        for (int y = pos.m_123342_(); y < maxY; y++) {
            cursor.m_142448_(y);
            BlockState state = chunk.m_8055_(cursor);
            if (state.m_204336_(BlockTags.f_13035_)) {
                setFast(chunk, cursor, AIR);
            } else if (state.m_204336_(BlockTags.f_13106_)) {
                if (isTreeLog(chunk, cursor)) setFast(chunk, cursor, AIR);
            }
            ops++;
        }
        return ops == 0 ? 1 : ops;
    }

    /**
     * Unlike clearAbove, the bound here is inclusive, so a position at y 64 checks y 65 to 67;
     * fences are not special-cased.
     */
    private static int clearSideHeadroom(BlockPos pos) {
        if (TowerFootprint.isTowerColumn(pos)) return 1;
        LevelChunk chunk = level.m_46745_(pos);
        int maxY = Math.min(pos.m_123342_() + SIDE_CLEAR_HEIGHT, level.m_151558_());
        int ops = 0;
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos(pos.m_123341_(), pos.m_123342_() + 1, pos.m_123343_());
        for (int y = pos.m_123342_() + 1; y <= maxY; y++) {
            cursor.m_142448_(y);
            Block block = chunk.m_8055_(cursor).m_60734_();
            if (RoadNaturalTag.isNatural(block) && !RoadProtectedTag.isProtected(block)) {
                setFast(chunk, cursor, AIR);
            }
            ops++;
        }
        return ops == 0 ? 1 : ops;
    }

    /** Bridge-only: low headroom above deck, clearing fluids and natural blocks. */
    private static int clearBridgeAbove(BlockPos pos) {
        // A position is cleared when its fluid state fails m_76178_ or its block is natural,
        // unless the block is protected; the inclusive bound covers the three blocks directly
        // above the deck.
        if (TowerFootprint.isTowerColumn(pos)) return 1;
        LevelChunk chunk = level.m_46745_(pos);
        int maxY = Math.min(pos.m_123342_() + BRIDGE_CLEAR_HEIGHT, level.m_151558_());
        int ops = 0;
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos(pos.m_123341_(), pos.m_123342_() + 1, pos.m_123343_());
        for (int y = pos.m_123342_() + 1; y <= maxY; y++) {
            cursor.m_142448_(y);
            BlockState state = chunk.m_8055_(cursor);
            if (!state.m_60819_().m_76178_() || RoadNaturalTag.isNatural(state.m_60734_())) {
                if (!RoadProtectedTag.isProtected(state.m_60734_())) {
                    setFast(chunk, cursor, AIR);
                }
            }
            ops++;
        }
        return ops == 0 ? 1 : ops;
    }

    /**
     * Walks up the log's column for at most 19 blocks and accepts the log as part of a tree only
     * if an f_13035_ state is reached through f_13106_ states and single empty gaps.
     */
    private static boolean isTreeLog(LevelChunk chunk, BlockPos logPos) {
        int top = Math.min(logPos.m_123342_() + 20, level.m_151558_());
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos(logPos.m_123341_(), logPos.m_123342_(), logPos.m_123343_());
        int airGap = 0;
        for (int y = logPos.m_123342_() + 1; y < top; y++) {
            cursor.m_142448_(y);
            BlockState state = chunk.m_8055_(cursor);
            if (state.m_204336_(BlockTags.f_13035_)) return true;
            if (state.m_204336_(BlockTags.f_13106_)) {
                airGap = 0;
                continue;
            }
            // Two empty blocks in a row, or any other block, rejects the log; e.g. a log at 70
            // with the same tag at 71, empty at 72 and f_13035_ at 73 returns true, but empty at
            // both 72 and 73 returns false at 73.
            if (state.m_60795_()) {
                airGap++;
                if (airGap > 1) return false;
            } else {
                return false;
            }
        }
        // Reaching the scan limit without finding an f_13035_ state also rejects, so tall bare
        // columns are kept.
        return false;
    }

}
