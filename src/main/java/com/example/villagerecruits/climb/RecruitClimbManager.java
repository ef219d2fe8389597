package com.example.villagerecruits.climb;

import com.example.villagerecruits.config.VRConfig;
import com.example.villagerecruits.data.ClimbLadderData;
import com.mojang.logging.LogUtils;
import com.talhanation.recruits.entities.AbstractRecruitEntity;

import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.Path;

import org.slf4j.Logger;

/**
 * Recruits climb walls to reach where they are going (their move order, their target, else their path's end).
 * A recruit pressed against a wall of 2 to {@value #MAX_HEIGHT} full blocks takes a ladder on that wall within
 * {@value #LADDER_SEARCH} blocks, else climbs in its own column; missing rungs are placed as temporary ladders
 * (ClimbLadderData sweeps them once no recruit is near). On top it steps onto the wall; RecruitClimbFallImmunity
 * covers the drop that follows. Decisions are logged when {@code climbDebug} is on.
 */
public final class RecruitClimbManager {
    private static final Logger LOG = LogUtils.getLogger();
    private static final int MAX_HEIGHT = 12;
    private static final int LADDER_SEARCH = 4;
    private static final long LADDER_TICKS = 200;
    private static final int MAX_CLIMB_TICKS = 300;
    private static final double SPEED = 0.2; // vanilla's ladder speed

    private static final class Climb {
        BlockPos foot;   // lowest rung of the ladder column
        Direction face;  // from the climber toward the wall
        int top;         // y the feet reach on top of the wall
        boolean onLadder;
        int ticks;
    }

    private static final WeakHashMap<AbstractRecruitEntity, Climb> CLIMBS = new WeakHashMap<>();
    private static final WeakHashMap<ServerLevel, Long> LAST_SWEEP = new WeakHashMap<>();

    private RecruitClimbManager() {}

    /** Every recruit, every tick (end of its AI step): sweeps old ladders, looks for a wall to climb, or climbs. */
    public static void serverTick(AbstractRecruitEntity r) {
        if (!(r.m_9236_() instanceof ServerLevel level)) return;
        long now = level.m_46467_();
        Long last = LAST_SWEEP.get(level);
        if (last == null || now - last >= 10) {
            LAST_SWEEP.put(level, now);
            ClimbLadderData.get(level).sweep(level);
        }
        Climb c = CLIMBS.get(r);
        if (c == null) {
            if ((r.f_19797_ + r.m_19879_()) % 10 == 0) start(level, r, false);
            return;
        }
        if (!r.m_6084_() || ++c.ticks > MAX_CLIMB_TICKS) {
            CLIMBS.remove(r);
            debug(r, "gave up the climb");
            return;
        }
        double cx = c.foot.m_123341_() + 0.5, cz = c.foot.m_123343_() + 0.5;
        if (!c.onLadder) { // walk along the wall to the ladder
            double dx = cx - r.m_20185_(), dz = cz - r.m_20189_(), d = Math.sqrt(dx * dx + dz * dz);
            if (d > 0.25) {
                r.m_20334_(dx / d * SPEED, r.m_20184_().f_82480_, dz / d * SPEED);
                return;
            }
            c.onLadder = true;
        }
        r.m_21573_().m_26573_();
        if (r.m_20186_() >= c.top) { // step onto the wall
            BlockPos over = c.foot.m_121945_(c.face);
            r.m_6034_(over.m_123341_() + 0.5, c.top, over.m_123343_() + 0.5);
            r.m_20334_(0, 0, 0);
            CLIMBS.remove(r);
            debug(r, "climbed over at " + over.m_123341_() + " " + c.top + " " + over.m_123343_());
            return;
        }
        r.m_6034_(cx, r.m_20186_(), cz);
        r.m_20334_(0, SPEED, 0);
    }

    public static boolean isClimbing(AbstractRecruitEntity r) {
        return CLIMBS.containsKey(r);
    }

    /** Whether a wall it can climb stands between the path's end and the target (within 4 blocks). */
    public static boolean canClimbFromPathEnd(AbstractRecruitEntity r, Path path, LivingEntity target) {
        BlockPos end = path.m_77395_().m_77288_(), t = target.m_20183_();
        int dx = t.m_123341_() - end.m_123341_(), dz = t.m_123343_() - end.m_123343_();
        Direction face = toward(end, t);
        return face != null && dx * dx + dz * dz <= 16 && wallHeight(r.m_9236_(), end.m_121945_(face)) >= 2;
    }

    /** Climbs now toward the recruit's goal, wherever it stands (for /vrclimb force). */
    public static boolean forceClimb(AbstractRecruitEntity r) {
        CLIMBS.remove(r);
        return r.m_9236_() instanceof ServerLevel level && start(level, r, true);
    }

    private static boolean start(ServerLevel level, AbstractRecruitEntity r, boolean force) {
        BlockPos goal = r.getShouldMovePos() && r.getMovePos() != null ? r.getMovePos()
                : r.m_5448_() != null ? r.m_5448_().m_20183_()
                : r.m_21573_().m_26572_() ? r.m_21573_().m_26567_() : null;
        if (goal == null || !r.m_6084_() || !force && !r.m_20096_()) return false;
        BlockPos feet = r.m_20183_();
        Direction face = toward(feet, goal);
        if (face == null) return false;
        if (wallHeight(level, feet.m_121945_(face)) < 2) {
            if (force) debug(r, "no wall to climb toward " + goal.m_123344_());
            return false;
        }
        BlockPos foot = feet;
        for (int k = 1; k <= LADDER_SEARCH && foot == feet && !isLadderOn(level, feet, face); k++) {
            for (int s = -k; s <= k && foot == feet; s += 2 * k) {
                BlockPos p = feet.m_7918_(face.m_122431_() * s, 0, face.m_122429_() * s);
                if (isLadderOn(level, p, face) && wallHeight(level, p.m_121945_(face)) >= 2) foot = p;
            }
        }
        int height = wallHeight(level, foot.m_121945_(face));
        for (int y = 0; y < height; y++) {
            BlockPos p = foot.m_6630_(y);
            if (!isLadderOn(level, p, face) && !level.m_8055_(p).m_60795_()) {
                debug(r, "no room for a ladder at " + p.m_123344_());
                return false;
            }
        }
        BlockState ladder = Blocks.f_50155_.m_49966_().m_61124_(LadderBlock.f_54337_, face.m_122424_());
        for (int y = 0; y < height; y++) {
            BlockPos p = foot.m_6630_(y);
            if (!level.m_8055_(p).m_60795_()) continue;
            level.m_7731_(p, ladder, 3);
            ClimbLadderData.get(level).track(p, level.m_46467_() + LADDER_TICKS);
        }
        Climb c = new Climb();
        c.foot = foot;
        c.face = face;
        c.top = foot.m_123342_() + height;
        c.onLadder = foot.equals(feet);
        CLIMBS.put(r, c);
        debug(r, "climbs a " + height + "-high wall at " + foot.m_123344_() + " toward " + goal.m_123344_());
        return true;
    }

    /** The horizontal direction that most leads from {@code from} to {@code to}; null when straight above or below. */
    private static Direction toward(BlockPos from, BlockPos to) {
        int dx = to.m_123341_() - from.m_123341_(), dz = to.m_123343_() - from.m_123343_();
        if (dx == 0 && dz == 0) return null;
        return Math.abs(dx) >= Math.abs(dz) ? (dx > 0 ? Direction.EAST : Direction.WEST) : (dz > 0 ? Direction.SOUTH : Direction.NORTH);
    }

    /** Full blocks stacked from {@code base} with two free blocks on top; 0 when lower than that, too high or roofed. */
    private static int wallHeight(Level level, BlockPos base) {
        int h = 0;
        while (h <= MAX_HEIGHT && level.m_8055_(base.m_6630_(h)).m_60838_(level, base.m_6630_(h))) h++;
        if (h > MAX_HEIGHT) return 0;
        for (int y = h; y < h + 2; y++) if (!level.m_8055_(base.m_6630_(y)).m_60812_(level, base.m_6630_(y)).m_83281_()) return 0;
        return h;
    }

    private static boolean isLadderOn(Level level, BlockPos p, Direction face) {
        BlockState s = level.m_8055_(p);
        return s.m_60713_(Blocks.f_50155_) && s.m_61143_(LadderBlock.f_54337_) == face.m_122424_();
    }

    private static void debug(AbstractRecruitEntity r, String msg) {
        if (VRConfig.COMMON.CLIMB_DEBUG.get()) LOG.info("[VR-CLIMB] {}: {}", r.m_7755_().getString(), msg);
    }
}
