package com.example.villagerecruits.structures.production;

import com.example.villagerecruits.config.VRConfig;
import com.example.villagerecruits.events.WorkerCombatEvacuation;
import com.talhanation.workers.entities.AbstractWorkerEntity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;

/**
 * Bread runs for farm workers: every configured interval a farmer carries bread in the offhand to the nearest
 * hungry villager around the farm, hands it over and returns to work. Movement goes through the worker's
 * follow state and hold position. Runs are kept in memory only.
 */
public final class FarmerBreadDelivery {
    /**
     * Follow state 3 marks a farmer as out on a run. serve moves any farm worker it finds in this
     * state without a run to WORK_STATE.
     */
    private static final int COVER_STATE = 3;
    private static final int WORK_STATE = 6;
    /**
     * This value is squared before the comparison, so the handover happens within a squared
     * distance of 9.0.
     */
    private static final double HANDOVER_DIST = 3.0;

    private FarmerBreadDelivery() {
    }

    private static final class Run {
        final UUID villager;
        final long started;

        Run(UUID villager, long started) {
            this.villager = villager;
            this.started = started;
        }
    }

    /**
     * Keyed by farmer UUID, and a farmer has at most one run. These are plain HashMaps, so every
     * call has to come from the same thread.
     */
    private static final Map<UUID, Run> RUNS = new HashMap<>();
    /**
     * Earliest tick at which each farmer may search again. A farmer with no entry may search at
     * once.
     */
    private static final Map<UUID, Long> NEXT_RUN = new HashMap<>();

    /**
     * Start or advance this farmer's delivery run. Keeps its own cadence ({@code FARMER_FOOD_INTERVAL_TICKS})
     * and restores the farmer's state when a run ends.
     */
    public static void serve(ServerLevel level, VillageProductionManager.Site site,
                             AbstractWorkerEntity farmer, long now) {
        if (site.subtype != ProductionSubtype.FARM) return;
        UUID id = farmer.m_20148_();
        if (!VRConfig.COMMON.FARMER_FOOD_ENABLED.get()) {
            if (RUNS.containsKey(id)) endRun(farmer, now); // toggled off mid-run: clean up, restore state
            return;
        }
        // an evacuating farmer drops its run and its bread
        if (WorkerCombatEvacuation.isEvacuating(id)) {
            // Follow state and moveSpeed are left as they are here. If the farmer is still in
            // COVER_STATE when evacuation ends, the branch below restores both.
            if (RUNS.remove(id) != null) clearBread(farmer);
            return;
        }
        Run run = RUNS.get(id);
        if (run != null) {
            advance(level, site, farmer, run, now);
            return;
        }
        // still in the run's follow state without a run: restore it and restart the cadence
        if (farmer.getFollowState() == COVER_STATE) {
            // This also catches farmers left in COVER_STATE by reset() or by an evacuation.
            // Whatever set state 3, the farmer goes back to WORK_STATE.
            endRun(farmer, now);
            return;
        }
        // wait for the cadence; when no one is hungry, wait a full interval before looking again
        Long next = NEXT_RUN.get(id);
        // There is no entry on the first call or after reset(), so the farmer searches straight
        // away.
        if (next != null && now < next) return;
        Villager target = findHungry(level, site, farmer);
        if (target == null) {
            NEXT_RUN.put(id, now + VRConfig.COMMON.FARMER_FOOD_INTERVAL_TICKS.get());
            return;
        }
        start(farmer, target, now);
    }

    /** True while this farmer is off on a bread run. */
    public static boolean isDelivering(UUID workerId) {
        return workerId != null && RUNS.containsKey(workerId);
    }

    public static void reset() {
        RUNS.clear();
        NEXT_RUN.clear();
    }

    // --- run lifecycle -----------------------------------------------------------------------------

    private static void start(AbstractWorkerEntity farmer, Villager target, long now) {
        // The run is recorded before driving, so isTargeted already counts this villager for the
        // other farmers handled in the same tick.
        RUNS.put(farmer.m_20148_(), new Run(target.m_20148_(), now));
        // Any offhand item is replaced by the bread. clearBread removes the offhand item later
        // only if it is still bread.
        farmer.m_8061_(EquipmentSlot.OFFHAND,
                new ItemStack(Items.f_42406_, VRConfig.COMMON.FARMER_FOOD_BREAD_AMOUNT.get()));
        drive(farmer, target.m_20183_());
    }

    private static void advance(ServerLevel level, VillageProductionManager.Site site,
                                AbstractWorkerEntity farmer, Run run, long now) {
        Entity e = level.m_8791_(run.villager);
        // The timeout counts from the run's start tick, not from the last progress. Hunger is
        // checked again, so a villager fed some other way ends the run.
        if (!(e instanceof Villager v) || !v.m_6084_() || v.m_213877_()
                || now - run.started > VRConfig.COMMON.FARMER_FOOD_TIMEOUT_TICKS.get()
                || !inRange(site, v) || !isHungry(v)) {
            // target gone, out of range, fed or timed out: give up this run
            endRun(farmer, now);
            return;
        }
        double dist2 = farmer.m_20280_(v);
        if (dist2 <= HANDOVER_DIST * HANDOVER_DIST) { // close enough: hand over
            handOver(level, farmer, v);
            endRun(farmer, now);
            return;
        }
        // The target is re-aimed every call at the villager's current block, so a moving villager
        // is followed.
        drive(farmer, v.m_20183_());
    }

    private static void handOver(ServerLevel level, AbstractWorkerEntity farmer, Villager v) {
        // The villager gets a new stack of FARMER_FOOD_BREAD_AMOUNT bread. The farmer's offhand
        // stack is not passed over; endRun clears it afterwards.
        v.m_35311_().m_19173_(new ItemStack(Items.f_42406_, VRConfig.COMMON.FARMER_FOOD_BREAD_AMOUNT.get()));
        if (v.m_146764_() > 0) v.m_146762_(0); // clear a running breeding cooldown
        farmer.m_6674_(InteractionHand.MAIN_HAND);
        farmer.m_21563_().m_24960_(v, 30.0F, 30.0F);
        level.m_5594_(null, farmer.m_20183_(), SoundEvents.f_12019_, SoundSource.NEUTRAL, 0.6F, 1.2F);
    }

    // --- helpers -----------------------------------------------------------------------------------

    private static void drive(AbstractWorkerEntity farmer, BlockPos pos) {
        farmer.moveSpeed = VRConfig.COMMON.FARMER_FOOD_SPEED.get().floatValue();
        // The state is only set when it differs, so repeated calls while en route do not reapply
        // it.
        if (farmer.getFollowState() != COVER_STATE) farmer.setFollowState(COVER_STATE);
        farmer.setHoldPos(pos.m_252807_());
    }

    private static void endRun(AbstractWorkerEntity farmer, long now) {
        RUNS.remove(farmer.m_20148_());
        // Every ending, including a successful handover, pushes the next search a full interval
        // out.
        NEXT_RUN.put(farmer.m_20148_(), now + VRConfig.COMMON.FARMER_FOOD_INTERVAL_TICKS.get());
        clearBread(farmer);
        // Speed goes back to 1.0 whatever it was before the run.
        farmer.moveSpeed = 1.0F;
        // Only a farmer still in COVER_STATE is switched back. A state set by something else in
        // the meantime is left alone.
        if (farmer.getFollowState() == COVER_STATE) farmer.setFollowState(WORK_STATE);
    }

    private static void clearBread(AbstractWorkerEntity farmer) {
        if (farmer.m_6844_(EquipmentSlot.OFFHAND).m_150930_(Items.f_42406_)) {
            farmer.m_8061_(EquipmentSlot.OFFHAND, ItemStack.f_41583_);
        }
    }

    private static Villager findHungry(ServerLevel level, VillageProductionManager.Site site,
                                       AbstractWorkerEntity farmer) {
        double radius = VRConfig.COMMON.FARMER_FOOD_RADIUS.get();
        // This box is a cube around the anchor. The loop below trims its corners down to a sphere
        // of the same radius, matching inRange.
        AABB box = new AABB(site.anchor).m_82400_(radius);
        List<Villager> candidates = level.m_6443_(Villager.class, box,
                v -> v.m_6084_() && !v.m_213877_() && !v.m_6162_() && isHungry(v) && !isTargeted(v.m_20148_()));
        if (candidates.isEmpty()) return null;
        double radius2 = radius * radius;
        Villager best = null;
        double bestDist = Double.MAX_VALUE;
        for (Villager v : candidates) {
            if (site.anchor.m_123331_(v.m_20183_()) > radius2) continue;
            double d = farmer.m_20280_(v);
            // The comparison is strict, so on equal distance the first candidate in list order
            // wins.
            if (d < bestDist) {
                bestDist = d;
                best = v;
            }
        }
        // This is null when every candidate sat in the cube's corners outside the sphere. serve
        // then waits a full interval.
        return best;
    }

    private static boolean isHungry(Villager v) {
        // If the handed amount doesn't lift a villager to this mark, it stays a candidate after
        // the next interval.
        return v.m_35311_().m_18947_(Items.f_42406_) < VRConfig.COMMON.FARMER_FOOD_HUNGRY_BELOW.get();
    }

    private static boolean inRange(VillageProductionManager.Site site, Villager v) {
        double radius = VRConfig.COMMON.FARMER_FOOD_RADIUS.get();
        return site.anchor.m_123331_(v.m_20183_()) <= radius * radius;
    }

    /** Another farmer is already walking to this villager -- don't both show up with bread. */
    private static boolean isTargeted(UUID villagerId) {
        for (Run r : RUNS.values()) {
            if (villagerId.equals(r.villager)) return true;
        }
        return false;
    }
}
