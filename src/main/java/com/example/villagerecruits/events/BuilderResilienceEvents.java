package com.example.villagerecruits.events;

import com.example.villagerecruits.faction.VillageFactionManager;
import com.talhanation.workers.entities.AbstractWorkerEntity;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Keeps village builders (workers owned by the village fake owner) working.
 *
 * 1. {@link #onBuilderAttacked}: cancels one damage type for village builders.
 *
 * 2. {@link #onBuilderTick}: occasional jumps, plus stuck detection. A builder that is
 *    submerged, buried, or wants to move but has not moved for {@link #IDLE_LIMIT} ticks
 *    enters a phase with no clipping and no gravity, in which it is pushed toward its
 *    navigation target (or its look direction) each tick. The phase ends when the target is
 *    within ~2 blocks or after {@link #PHASE_LIMIT} ticks ({@link #FLY_LIMIT} when flying).
 */
@Mod.EventBusSubscriber(modid = "village_recruits")
public final class BuilderResilienceEvents {

    /** Movement below this many squared blocks/tick counts as "not moving" (~0.02 blocks/tick). */
    private static final double MOVE_EPS_SQR = 0.0004;
    /** Ticks a builder that wants to move may stay frozen before escalating: ~3 seconds. */
    private static final int IDLE_LIMIT = 60;
    /** Ticks a non-flying phase runs before giving up: ~2.5 seconds. */
    private static final int PHASE_LIMIT = 50;
    /** Ticks a flying phase runs before giving up: ~6 seconds. */
    private static final int FLY_LIMIT = 120;
    /** The nav target must be at least this far above the builder for the phase to count as flying. */
    private static final double FLY_TRIGGER_DY = 1.5;
    /** Blocks moved per phase tick. */
    private static final double PHASE_STEP = 0.22;

    /** Jittered ticks between jumps: ~5-10s. */
    private static final int JUMP_MIN_TICKS = 100;
    /**
     * The bound passed is 200 - 100 + 1 = 101, so the upper end is included in the jump delay.
     */
    private static final int JUMP_MAX_TICKS = 200;

    private BuilderResilienceEvents() {}

    private static final class Stuck {
        double lastX, lastZ;
        int idle;        // consecutive frozen-but-commanded ticks
        int phase;       // > 0 while a phase is active
        boolean flying;  // current phase uses the longer FLY_LIMIT
        boolean init;
        int jumpIn = -1; // jittered ticks until next jump (-1 = not yet scheduled)
    }

    /** Per-builder state, weakly keyed so unloaded builders drop out. */
    private static final Map<AbstractWorkerEntity, Stuck> STATE = new WeakHashMap<>();

    private static boolean isVillageBuilder(AbstractWorkerEntity b) {
        return VillageFactionManager.FAKE_OWNER.equals(b.getOwnerUUID());
    }

    @SubscribeEvent
    public static void onBuilderAttacked(LivingAttackEvent event) {
        if (!(event.getEntity() instanceof AbstractWorkerEntity b)) return;
        if (!isVillageBuilder(b)) return;
        // Only this one damage type is cancelled. All other damage reaches the builder normally.
        if (event.getSource().m_276093_(DamageTypes.f_268612_)) {
            event.setCanceled(true);
        }
    }

    // ── Stuck recovery ────────────────────────────────────────────────────────

    @SubscribeEvent
    public static void onBuilderTick(LivingEvent.LivingTickEvent event) {
        if (!(event.getEntity() instanceof AbstractWorkerEntity b)) return;
        if (!(b.m_9236_() instanceof ServerLevel)) return;
        if (!isVillageBuilder(b)) return;

        Stuck st = STATE.computeIfAbsent(b, k -> new Stuck());

        // While a phase runs, the jump and stuck checks are skipped entirely.
        if (st.phase > 0) {
            advancePhase(b, st);
            return;
        }
        // The no-gravity flag is saved with the builder, its phase is not: end a phase cut off by an unload or a restart.
        if (!st.init && b.m_20068_()) endPhase(b, st);

        // Periodic jump, skipped while standing on farmland.
        if (st.jumpIn < 0) st.jumpIn = randomJumpDelay(b);
        // Pre-decrement: a delay of 100 jumps on the 100th tick. The delay is rescheduled even
        // when the jump is skipped on farmland.
        if (--st.jumpIn <= 0) {
            if (!FarmerCropSafety.isOnFarmland(b)) {
                b.m_21569_().m_24901_();
            }
            st.jumpIn = randomJumpDelay(b);
        }

        double x = b.m_20185_();
        double z = b.m_20189_();
        // Right after init is reset the delta is 0. That tick counts as frozen if the builder
        // wants to move.
        if (!st.init) { st.lastX = x; st.lastZ = z; st.init = true; }
        double dx = x - st.lastX;
        double dz = z - st.lastZ;
        st.lastX = x;
        st.lastZ = z;

        // "Commanded" = the builder has an active path or a pending move.
        boolean wantsMove = b.m_21573_().m_26572_() || b.m_21566_().m_24995_();
        // Buried: both the feet block and the block above are solid.
        boolean buried = isBuried(b);
        boolean notMoving = (dx * dx + dz * dz) < MOVE_EPS_SQR;
        // Being buried counts as frozen even with no path or pending move.
        if ((wantsMove || buried) && notMoving) {
            st.idle++;
        } else {
            st.idle = 0;
        }

        // Submerged or buried builders start the phase at once; otherwise after IDLE_LIMIT frozen ticks.
        boolean submerged = b.m_20069_() || b.m_20077_();
        BlockPos navTarget = b.m_21573_().m_26567_();
        boolean targetAbove = navTarget != null && (navTarget.m_123342_() + 0.5 - b.m_20186_()) > FLY_TRIGGER_DY;
        // The idle counter is reset on entry, so it starts from zero after the phase ends.
        if (submerged || buried || st.idle >= IDLE_LIMIT) {
            st.idle = 0;
            st.phase = 1;
            // Submerged or buried starts always use FLY_LIMIT, 120 ticks, even when the target is
            // level.
            st.flying = submerged || buried || targetAbove;
            // Move through blocks without gravity for the duration of the phase.
            b.f_19794_ = true;
            b.m_20242_(true);
        }
    }

    /** Both the feet and head blocks of the builder's column are fully solid. */
    private static boolean isBuried(AbstractWorkerEntity b) {
        BlockPos feet = b.m_20183_();  // y at feet
        return isSolidCube(b, feet) && isSolidCube(b, feet.m_7494_());
    }

    private static boolean isSolidCube(AbstractWorkerEntity b, BlockPos pos) {
        // Shifting by 4 gives chunk coordinates, for example x = -17 gives -2. A position in an
        // unloaded chunk counts as not solid.
        if (!b.m_9236_().m_7232_(pos.m_123341_() >> 4, pos.m_123343_() >> 4)) return false;
        return b.m_9236_().m_8055_(pos).m_60838_(b.m_9236_(), pos);
    }

    private static int randomJumpDelay(AbstractWorkerEntity b) {
        return JUMP_MIN_TICKS + b.m_217043_().m_188503_(JUMP_MAX_TICKS - JUMP_MIN_TICKS + 1);
    }

    private static void advancePhase(AbstractWorkerEntity b, Stuck st) {
        BlockPos target = b.m_21573_().m_26567_();
        double dirX, dirY, dirZ;
        if (target != null) {
            // The +0.5 aims at the block's center rather than its corner.
            dirX = target.m_123341_() + 0.5 - b.m_20185_();
            dirY = target.m_123342_() + 0.5 - b.m_20186_();
            dirZ = target.m_123343_() + 0.5 - b.m_20189_();
        } else {
            // No nav goal: keep heading where it was looking.
            Vec3 look = b.m_20154_();
            dirX = look.f_82479_;
            dirY = look.f_82480_;
            dirZ = look.f_82481_;
        }
        // In water or lava, always push upward.
        if (b.m_20069_() || b.m_20077_()) {
            // Forces at least 1.0 upward before normalising. For example, (3, -2, 0) becomes (3,
            // 1, 0), so a target below cannot pull the builder deeper.
            dirY = Math.max(dirY, 1.0);
        }
        double len = Math.sqrt(dirX * dirX + dirY * dirY + dirZ * dirZ);
        // For a near-zero direction no move is made, but the phase counter still advances toward
        // its limit.
        if (len > 1.0e-3) {
            // Normalised step of 0.22 blocks. For example, direction (3, 0, 4) has length 5,
            // giving a move of (0.132, 0, 0.176).
            b.m_6034_(b.m_20185_() + dirX / len * PHASE_STEP,
                     b.m_20186_() + dirY / len * PHASE_STEP,
                     b.m_20189_() + dirZ / len * PHASE_STEP);
        }
        // Velocity is zeroed every tick so motion does not build up across phase steps.
        b.m_20256_(Vec3.f_82478_);
        st.phase++;

        // Within ~2 blocks (squared distance 4) of the target counts as reached.
        boolean reached = target != null && b.m_20183_().m_123331_(target) <= 4.0;
        int limit = st.flying ? FLY_LIMIT : PHASE_LIMIT;
        // The phase starts at 1, so a non-flying phase ends after 49 advances and a flying one
        // after 119. Without a target, only this limit ends it.
        if (reached || st.phase >= limit) {
            endPhase(b, st);
        }
    }

    private static void endPhase(AbstractWorkerEntity b, Stuck st) {
        // Clears both flags set at phase start, plus velocity. Any phase exit must go through
        // here.
        b.f_19794_ = false;
        b.m_20242_(false);
        b.m_20256_(Vec3.f_82478_);
        st.phase = 0;
        st.flying = false;
        st.idle = 0;
        // Re-baseline the position delta so the phase's movement does not read as movement
        // the moment the phase ends.
        st.init = false;
    }
}
