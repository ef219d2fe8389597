/*
 * Runs a MinerEntity through a dig loop. It first fixes a 1×2 shaft mouth beside the anchor. Each
 * tick it works on one block, with a break time derived from hardness, then harvests it. Targets
 * come first from the ore queue, then from the two shaft columns top-down to a configured depth,
 * then from branch passages at the bottom; when all are clear, the bottom sinks by 4. Harvesting
 * fills inventory slots 6 and up, wears the pickaxe, seals neighbouring fluid, places ladders and
 * torches, and queues adjacent ores; with nothing left, the goal pauses for 1200 game ticks.
 */
package com.example.villagerecruits.structures.production;

import com.example.villagerecruits.config.VRConfig;
import com.example.villagerecruits.util.VRSpawn;
import com.example.villagerecruits.util.VRTeleport;
import com.talhanation.workers.entities.MinerEntity;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.EnumSet;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.Tags;

/**
 * The miner's job: dig from one fixed 1×2 shaft next to the anchor down into the ground, run
 * branch passages off the bottom of the column, and follow found ore with a FIFO queue. Every
 * broken block's drops go into the worker's inventory.
 */
public class VRMinerShaftGoal extends Goal {

    /**
     * Manhattan x/z distance from colA between torches on branch floors; see shouldTorch.
     */
    private static final int TORCH_SPACING = 6;
    /** Keep digging this far above the world's minimum build height. */
    private static final int BOTTOM_MARGIN = 5;

    private final MinerEntity miner;
    /**
     * Its Y is the top of the shaft columns, and m_8041_ uses it as the surface level when
     * deciding whether to bring the miner back up.
     */
    public final BlockPos anchor;
    /** Number of dropped items stored in the inventory. */
    public int farmedCount;
    public boolean depositArmed;

    /**
     * Both columns are set by locateShaftMouth at anchor Y. At each level colB is dug before colA,
     * and only colB's column receives ladders.
     */
    private BlockPos colA;
    private BlockPos colB;
    /**
     * Ore positions found beside harvested blocks, served first-in first-out ahead of any shaft or
     * branch work; harvest checks contains() so a position is queued once.
     */
    private final Deque<BlockPos> oreQueue = new ArrayDeque<>();
    /**
     * A null target means the next tick picks a new one.
     */
    private BlockPos target;
    private int breakTicks;
    /**
     * Set once when a target is chosen; breakTicks counts up to it.
     */
    private int totalBreakTicks;
    /**
     * True when the current target is the lower cell of a branch passage, the only kind of cell
     * that may get a torch.
     */
    private boolean targetIsBranchFloor;
    /**
     * Game time until which the start check stays false; set 1200 ticks ahead when nextTarget
     * finds nothing.
     */
    private long exhaustedUntil;

    public VRMinerShaftGoal(MinerEntity miner, BlockPos anchor) {
        this.miner = miner;
        this.anchor = anchor.m_7949_();
        // Claims movement, looking and jumping, so other goals needing these flags do not run
        // alongside.
        m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK, Flag.JUMP));
    }

    @Override
    public boolean m_183429_() { return true; }

    @Override
    public boolean m_8036_() {
        // Runs only on the server side. It then needs the miner alive, not due to sleep, on duty,
        // not heading to its chest, and past the exhaustion pause.
        if (!(miner.m_9236_() instanceof ServerLevel)) return false;
        return miner.m_6084_()
                && !miner.needsToSleep()
                && miner.shouldWork()
                && !miner.needsToGetToChest()
                && miner.m_9236_().m_46467_() >= exhaustedUntil;
    }

    /**
     * The same conditions keep it running, so any of them can interrupt a block half broken.
     */
    @Override
    public boolean m_8045_() { return m_8036_(); }

    @Override
    public void m_8056_() {
        // Re-scans the shaft mouth on every start and drops any earlier target, so work resumes
        // from a fresh choice.
        locateShaftMouth();
        target = null;
        miner.switchMainHandItem(s -> s.m_41720_() instanceof PickaxeItem);
    }

    @Override
    public void m_8041_() {
        ServerLevel l = serverLevel();
        if (l == null) return;
        // Clears the break progress of an unfinished target before forgetting it.
        clearBreakProgress(l);
        target = null;
        // If the miner ended up below the surface, bring it back up next to the anchor.
        if (miner.m_20186_() < anchor.m_123342_() - 1) {
            // More than one block below the anchor counts as underground. The miner is then moved
            // to a spot found around the anchor at radius 3, at a random angle, centred on the
            // block.
            BlockPos spot = VRSpawn.deploySpotAround(l, anchor, 3.0,
                    l.f_46441_.m_188500_() * Math.PI * 2.0);
            VRTeleport.hardTeleport(l, miner, spot.m_123341_() + 0.5, spot.m_123342_(), spot.m_123343_() + 0.5);
        }
    }

    @Override
    public void m_8037_() {
        ServerLevel level = serverLevel();
        if (level == null) return;
        // A new target is chosen when there is none or when the current one is already dug, for
        // example broken or filled by something else.
        if (target == null || isDug(level.m_8055_(target))) {
            clearBreakProgress(level);
            target = nextTarget(level);
            breakTicks = 0;
            if (target == null) {
                // Nothing left to dig: the start check stays false for the next 1200 game ticks.
                exhaustedUntil = level.m_46467_() + 1_200L;
                return;
            }
            BlockState st = level.m_8055_(target);
            float hardness = st.m_60800_(level, target);
            // Break time is hardness × 10 + 5 ticks, clamped to 10..100. For example, hardness 1.5
            // gives 20, hardness 0 gives 10, and hardness 50 is capped at 100.
            totalBreakTicks = Math.max(10, Math.min(100, (int) (hardness * 10f) + 5));
        }
        BlockState state = level.m_8055_(target);
        // Fluid is not broken but replaced with the same block sealFluids uses, and a new target
        // is picked next tick.
        if (state.m_60734_() instanceof LiquidBlock) {
            level.m_7731_(target, Blocks.f_50652_.m_49966_(), 3);
            target = null;
            return;
        }
        // Negative hardness means unbreakable, so the target is dropped.
        if (state.m_60800_(level, target) < 0f) { target = null; return; }

        BlockPos stand = findStand(level, target);
        // When the miner is farther than 5.0 from the stand spot, as measured by m_20275_, it is
        // teleported there rather than walking.
        if (miner.m_20275_(stand.m_123341_() + 0.5, stand.m_123342_(), stand.m_123343_() + 0.5) > 5.0) {
            VRTeleport.hardTeleport(level, miner, stand.m_123341_() + 0.5, stand.m_123342_(), stand.m_123343_() + 0.5);
        }
        miner.m_21563_().m_24946_(target.m_123341_() + 0.5, target.m_123342_() + 0.5, target.m_123343_() + 0.5);

        breakTicks++;
        // Every 4th tick the miner swings and the block's sound plays; every 2nd tick the shown
        // break progress is updated.
        if (breakTicks % 4 == 0) {
            miner.m_6674_(InteractionHand.MAIN_HAND);
            SoundType snd = state.m_60827_();
            level.m_5594_(null, target, snd.m_56778_(), SoundSource.BLOCKS,
                    0.4f, 1.0f);
        }
        if (breakTicks % 2 == 0) {
            // The stage scales from 0 to 9 with the fraction done; for example, 10 of 20 ticks
            // gives (int) 4.5 = 4.
            int prog = Math.min(9, (int) (breakTicks * 9d / totalBreakTicks));
            level.m_6801_(miner.m_19879_(), target, prog);
        }
        if (breakTicks >= totalBreakTicks) {
            // harvest runs before target is cleared, because clearBreakProgress needs the position
            // and harvest reads targetIsBranchFloor.
            harvest(level, target, state);
            clearBreakProgress(level);
            target = null;
        }
    }

    /**
     * Break the block with the pickaxe: store its drops in the inventory (dropping what doesn't
     * fit), wear the pickaxe, place a ladder or torch where due, and queue neighbouring ores.
     */
    private void harvest(ServerLevel level, BlockPos pos, BlockState state) {
        ItemStack pick = pickaxe();
        // Drops are computed with the pickaxe as the tool, or with the empty stack when there is
        // none.
        List<ItemStack> drops = Block.m_49874_(
                state, level, pos, level.m_7702_(pos), miner, pick);
        // The block is removed with false, so it spawns no drops of its own; the list above
        // already holds them.
        level.m_46953_(pos, false, miner);
        // Sealing right after removal stops fluid flowing into the new gap.
        sealFluids(level, pos);
        for (ItemStack drop : drops) {
            int n = drop.m_41613_();
            insertIntoInventory(drop);
            // farmedCount grows by what was actually stored: the count before minus what is left.
            // The leftover is dropped at the block.
            farmedCount += n - drop.m_41613_();
            if (!drop.m_41619_()) Block.m_49840_(level, pos, drop);
        }
        if (!pick.m_41619_() && pick.m_41720_() instanceof PickaxeItem) {
            // One point of wear per block, with no extra action if the pickaxe breaks.
            pick.m_41622_(1, miner, m -> {});
        }

        // Ladders go only into colB's column, at or below its top.
        if (isShaftColumn(pos, colB)) placeLadder(level, pos);
        if (targetIsBranchFloor && shouldTorch(pos)) placeTorch(level, pos);

        // All six neighbours are checked, and breakable ore not yet queued is added; this is how a
        // vein is followed block by block.
        for (Direction d : Direction.values()) {
            BlockPos n = pos.m_121945_(d);
            BlockState ns = level.m_8055_(n);
            if (ns.m_204336_(Tags.Blocks.ORES) && ns.m_60800_(level, n) >= 0f
                    && !oreQueue.contains(n)) {
                oreQueue.add(n.m_7949_());
            }
        }
    }

    /** Blocks off fluid in the six neighbours and clears any fluid left in the broken cell. */
    private void sealFluids(ServerLevel level, BlockPos pos) {
        for (Direction d : Direction.values()) {
            BlockPos n = pos.m_121945_(d);
            // Any neighbour whose fluid state is not empty becomes the same solid block used for
            // fluid targets in the tick.
            if (!level.m_6425_(n).m_76178_()) {
                level.m_7731_(n, Blocks.f_50652_.m_49966_(), 3);
            }
        }
        // The broken cell itself is set to f_50016_ if fluid is still reported there.
        if (!level.m_6425_(pos).m_76178_()) {
            level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
        }
    }

    // ---- queue / column / floor passes ----

    private BlockPos nextTarget(ServerLevel level) {
        // colA stays null only without a server level; then there is nothing to dig.
        if (colA == null) locateShaftMouth();
        if (colA == null) return null;
        // Stale entries, already mined or no longer ore, are discarded until a live ore turns up.
        while (!oreQueue.isEmpty()) {
            BlockPos ore = oreQueue.poll();
            BlockState st = level.m_8055_(ore);
            if (st.m_204336_(Tags.Blocks.ORES) && st.m_60800_(level, ore) >= 0f) {
                targetIsBranchFloor = false;
                return ore;
            }
        }
        // Dig the column down, then the branches at its bottom; when done, go 4 blocks deeper.
        int floorY = anchor.m_123342_();
        int minY = level.m_141937_() + BOTTOM_MARGIN;
        int depth = VRConfig.COMMON.MINE_SHAFT_DEPTH.get();
        int branchLen = VRConfig.COMMON.MINE_BRANCH_LENGTH.get();
        // The column bottom is depth + 1 below the anchor but never under minY. For example,
        // anchor Y 64 with depth 20 gives 43; with minY −59, a depth of 200 stops at −59.
        int bottom = Math.max(minY, floorY - 1 - depth);
        while (true) {
            // Top-down, with colB before colA at each Y, so the shaft deepens one level at a time.
            for (int y = floorY; y >= bottom; y--) {
                BlockPos b = colB.m_175288_(y);
                if (diggable(level, b)) { targetIsBranchFloor = false; return b; }
                BlockPos a = colA.m_175288_(y);
                if (diggable(level, a)) { targetIsBranchFloor = false; return a; }
            }
            // Branches start from colA at the bottom and go out to branchLen in each horizontal
            // direction, two cells high, upper cell first. Cells inside either shaft column are
            // skipped.
            for (Direction d : Direction.Plane.HORIZONTAL) {
                for (int i = 1; i <= branchLen; i++) {
                    for (int dy = 1; dy >= 0; dy--) {
                        BlockPos cell = colA.m_175288_(bottom).m_5484_(d, i).m_6630_(dy);
                        if (isShaftColumn(cell, colA) || isShaftColumn(cell, colB)) continue;
                        if (diggable(level, cell)) {
                            targetIsBranchFloor = (dy == 0);
                            return cell;
                        }
                    }
                }
            }
            // With the column and all branches clear, the bottom drops 4, adding column cells and
            // a new branch level; this stops once that would pass minY. Each call rescans from the
            // top, and diggable skips cells already dug.
            if (bottom - 4 < minY) return null;
            bottom -= 4;
        }
    }

    /** Never claim a block that is already dug out or unbreakable. */
    private boolean diggable(ServerLevel level, BlockPos pos) {
        BlockState st = level.m_8055_(pos);
        if (isDug(st)) return false;
        // Fluid counts as diggable so that the tick can seal it.
        if (st.m_60734_() instanceof LiquidBlock) return true;
        return st.m_60800_(level, pos) >= 0f;
    }

    private static boolean isDug(BlockState st) {
        // Air-like cells and the three listed blocks count as dug; these include what placeLadder
        // and placeTorch put down, so those are never mined again.
        return st.m_60795_() || st.m_60713_(Blocks.f_50155_) || st.m_60713_(Blocks.f_50081_) || st.m_60713_(Blocks.f_50082_);
    }

    /**
     * A stand spot with headroom (+1,+2 dug) and solid footing, next to or above the target;
     * else where the miner already stands.
     */
    private BlockPos findStand(ServerLevel level, BlockPos target) {
        BlockPos above = target.m_7494_();
        // Preferred spot: two open cells above the target, so the miner stands on top and digs
        // down, as in the shaft.
        if (isDug(level.m_8055_(above)) && isDug(level.m_8055_(above.m_7494_()))) {
            return above;
        }
        for (Direction d : Direction.Plane.HORIZONTAL) {
            for (int dy = 0; dy <= 1; dy++) {
                BlockPos c = target.m_121945_(d).m_6630_(dy);
                // Otherwise a side cell at target level or one up, with two open cells and a
                // non-dug block below it; a ladder below therefore does not count as footing.
                if (isDug(level.m_8055_(c)) && isDug(level.m_8055_(c.m_7494_()))
                        && !isDug(level.m_8055_(c.m_7495_()))) {
                    return c;
                }
            }
        }
        // Fallback is the miner's current position, which does not trigger the teleport in the
        // tick.
        return miner.m_20183_();
    }

    /** Find the shaft mouth near the anchor: two adjacent dug blocks at anchor Y. */
    private void locateShaftMouth() {
        ServerLevel level = serverLevel();
        if (level == null) return;
        int y = anchor.m_123342_();
        List<BlockPos> holes = new ArrayList<>();
        // Scans a 7×7 square at anchor Y for dug cells.
        for (int dx = -3; dx <= 3; dx++) {
            for (int dz = -3; dz <= 3; dz++) {
                BlockPos p = new BlockPos(anchor.m_123341_() + dx, y, anchor.m_123343_() + dz);
                if (isDug(level.m_8055_(p))) holes.add(p);
            }
        }
        BlockPos bestA = null;
        BlockPos bestB = null;
        double best = Double.MAX_VALUE;
        for (BlockPos a : holes) {
            for (Direction d : Direction.Plane.HORIZONTAL) {
                BlockPos b = a.m_121945_(d);
                if (!holes.contains(b)) continue;
                int solidAround = 0;
                for (Direction n : Direction.Plane.HORIZONTAL) {
                    // Each side of the pair counts when it is solid or is the partner cell, up to
                    // 8 in total. Needing at least 6 allows at most two open sides besides the
                    // pair itself.
                    if (!isDug(level.m_8055_(a.m_121945_(n))) || a.m_121945_(n).equals(b)) solidAround++;
                    if (!isDug(level.m_8055_(b.m_121945_(n))) || b.m_121945_(n).equals(a)) solidAround++;
                }
                if (solidAround < 6) continue; // not an isolated 1×2 shaft column
                // Among qualifying pairs, the smallest summed distance to the anchor wins; on a
                // tie, the first pair found is kept.
                double dist = a.m_123331_(anchor) + b.m_123331_(anchor);
                if (dist < best) { best = dist; bestA = a; bestB = b; }
            }
        }
        if (bestA != null) {
            colA = bestA.m_7949_();
            colB = bestB.m_7949_();
        } else {
            // Fallback: use the anchor column and its neighbour.
            colA = new BlockPos(anchor.m_123341_(), y, anchor.m_123343_());
            colB = colA.m_122019_();
        }
    }

    private boolean isShaftColumn(BlockPos pos, BlockPos col) {
        // A position belongs to the shaft when it shares the column's x/z and is at or below the
        // column's top Y.
        return col != null && pos.m_123341_() == col.m_123341_() && pos.m_123343_() == col.m_123343_()
                && pos.m_123342_() <= col.m_123342_();
    }

    /** Climb the open shaft: a ladder on a side wall (skipping the other column). */
    private void placeLadder(ServerLevel level, BlockPos pos) {
        // Only an air-like cell takes a ladder. Walls are tried in horizontal order, skipping the
        // one in colA's column, and the ladder faces opposite the wall's direction.
        if (!level.m_8055_(pos).m_60795_()) return;
        for (Direction d : Direction.Plane.HORIZONTAL) {
            BlockPos wall = pos.m_121945_(d);
            if (colA != null && wall.m_123341_() == colA.m_123341_() && wall.m_123343_() == colA.m_123343_()) continue;
            BlockState ladder = Blocks.f_50155_.m_49966_()
                    .m_61124_(LadderBlock.f_54337_, d.m_122424_());
            // The first wall that can hold the ladder ends the search, even when no ladder item is
            // left.
            if (ladder.m_60710_(level, pos)) {
                if (consumeItem(Items.f_41963_)) {
                    level.m_7731_(pos, ladder, 3);
                }
                return;
            }
        }
    }

    private boolean shouldTorch(BlockPos pos) {
        if (colA == null) return false;
        // Branch cells run straight from colA, so this distance equals the branch index. With
        // spacing 6, floor cells at 6, 12, 18 and so on get torches.
        int dist = Math.abs(pos.m_123341_() - colA.m_123341_()) + Math.abs(pos.m_123343_() - colA.m_123343_());
        return dist > 0 && dist % TORCH_SPACING == 0;
    }

    private void placeTorch(ServerLevel level, BlockPos pos) {
        // Needs an air-like cell that can hold the block, plus one f_42000_ item in slots 6 and
        // up.
        if (!level.m_8055_(pos).m_60795_()) return;
        BlockState torch = Blocks.f_50081_.m_49966_();
        if (!torch.m_60710_(level, pos)) return;
        if (consumeItem(Items.f_42000_)) {
            level.m_7731_(pos, torch, 3);
        }
    }

    /** Consume one {@code item} from the filler slots (6+). Shared by ladder + torch placement. */
    private boolean consumeItem(Item item) {
        SimpleContainer inv = miner.getInventory();
        // Slots below 6 are skipped here, as in insertIntoInventory; the first matching stack
        // loses one item.
        for (int i = 6; i < inv.m_6643_(); i++) {
            ItemStack s = inv.m_8020_(i);
            if (!s.m_41619_() && s.m_150930_(item)) {
                s.m_41774_(1);
                return true;
            }
        }
        return false;
    }

    /** Merge {@code stack} into the filler slots, shrinking it by what was stored. */
    private void insertIntoInventory(ItemStack stack) {
        SimpleContainer inv = miner.getInventory();
        // The loop stops once stack is empty. An empty slot takes a copy of all that remains; a
        // stack matching by m_150942_ takes up to its max.
        for (int i = 6; i < inv.m_6643_() && !stack.m_41619_(); i++) {
            ItemStack cur = inv.m_8020_(i);
            if (cur.m_41619_()) {
                inv.m_6836_(i, stack.m_41777_());
                stack.m_41764_(0);
            } else if (ItemStack.m_150942_(cur, stack)) {
                // For example, a slot with 60 of max 64 takes 4 from a 10-stack, leaving 6 for
                // later slots or for dropping.
                int can = Math.min(cur.m_41741_() - cur.m_41613_(), stack.m_41613_());
                if (can > 0) {
                    cur.m_41769_(can);
                    stack.m_41774_(can);
                }
            }
        }
    }

    private ItemStack pickaxe() {
        SimpleContainer inv = miner.getInventory();
        // Every slot is searched, including 0 to 5, before the main hand. With no pickaxe the
        // empty stack comes back, so harvest applies no wear.
        for (int i = 0; i < inv.m_6643_(); i++) {
            ItemStack s = inv.m_8020_(i);
            if (!s.m_41619_() && s.m_41720_() instanceof PickaxeItem) return s;
        }
        ItemStack hand = miner.m_21205_();
        return hand.m_41720_() instanceof PickaxeItem ? hand : ItemStack.f_41583_;
    }

    private void clearBreakProgress(ServerLevel level) {
        // Clears only the current target, so it has to run before target changes.
        if (target != null) level.m_6801_(miner.m_19879_(), target, -1);
    }

    private ServerLevel serverLevel() {
        // Null on the client side; callers then return without acting.
        return miner.m_9236_() instanceof ServerLevel sl ? sl : null;
    }
}
