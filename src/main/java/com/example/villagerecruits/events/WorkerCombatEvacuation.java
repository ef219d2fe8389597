/*
 * Moves village workers to their garrison center while their village is under attack and sends
 * them back to work afterwards. tick is called with a ServerLevel and acts every 20 game ticks:
 * for each non-attack group it gathers live, non-miner FAKE_OWNER workers on the group's faction
 * within GARRISON_DEFENSE_RADIUS of its patrol center and, if VillageUnderAttack reports an
 * attack, puts them in cover state with a hold position. The static EVACUATING map records who was
 * moved, answers isEvacuating, and drives the release pass; reset empties it.
 */
package com.example.villagerecruits.events;

import com.example.villagerecruits.config.VRConfig;
import com.example.villagerecruits.faction.VillageFactionManager;
import com.example.villagerecruits.npcgroups.VillageNPCGroupManager;
import com.example.villagerecruits.npcgroups.VillageUnderAttack;
import com.talhanation.workers.entities.AbstractWorkerEntity;
import com.talhanation.workers.entities.MinerEntity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.scores.Team;

public final class WorkerCombatEvacuation {

    private WorkerCombatEvacuation() {}

    private static final int TICK_INTERVAL = 20;

    /**
     * resumeWork only switches workers still in COVER_STATE, so a state set elsewhere after
     * evacuation is kept.
     */
    private static final int COVER_STATE = 3;

    private static final int WORK_STATE = 6;

    /**
     * Maps each worker's UUID to the center it was sent to; one map serves every level passed to
     * tick.
     */
    private static final Map<UUID, BlockPos> EVACUATING = new HashMap<>();

    public static void tick(ServerLevel level) {
        if (!VRConfig.COMMON.WORKER_EVACUATE_ENABLED.get()) return;
        long now = level.m_46467_();
        // Timed by game time, not a per-entity counter, so all workers of a level update in the
        // same tick.
        if (now % TICK_INTERVAL != 0) return;

        double range = VRConfig.COMMON.GARRISON_DEFENSE_RADIUS.get();
        double range2 = range * range;
        double speed = VRConfig.COMMON.WORKER_EVACUATE_SPEED.get();

        Set<UUID> stillEvac = new HashSet<>();

        for (VillageNPCGroupManager.NPCGroup g : VillageNPCGroupManager.getAllGroups(level).values()) {
            if (g.isAttackGroup) continue;
            BlockPos center = g.patrolCenter;
            if (center == null) continue;
            // The faction id is the text before the first _center_, e.g. abc_center_2 gives abc;
            // an id without that marker is used whole.
            String factionId = g.groupID.split("_center_")[0];

            AABB box = new AABB(center).m_82400_(range);
            List<AbstractWorkerEntity> workers = level.m_6443_(AbstractWorkerEntity.class, box,
                    candidate -> candidate.m_6084_() && !candidate.m_213877_()
                            && !(candidate instanceof MinerEntity)
                            && VillageFactionManager.FAKE_OWNER.equals(candidate.getOwnerUUID())
                            && onFaction(candidate, factionId)
                            && center.m_123331_(candidate.m_20183_()) <= range2);
            // The worker search runs before the attack check, so VillageUnderAttack is only asked
            // about groups with workers nearby.
            if (workers.isEmpty()) continue;

            if (!VillageUnderAttack.isUnderAttack(level, factionId, center)) continue;

            for (AbstractWorkerEntity w : workers) {
                driveToCover(w, center, speed);
                // Entries are refreshed on every pass, so a worker found by two groups ends up
                // mapped to the later group's center.
                EVACUATING.put(w.m_20148_(), center);
                stillEvac.add(w.m_20148_());
            }
        }

        // send workers no longer in danger back to work
        if (!EVACUATING.isEmpty()) {
            Iterator<Map.Entry<UUID, BlockPos>> it = EVACUATING.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<UUID, BlockPos> en = it.next();
                // Any entry not refreshed this pass is released: a worker that m_8791_ still finds
                // gets normal speed and work state, and the entry is removed even when the entity
                // is not found.
                if (stillEvac.contains(en.getKey())) continue;
                Entity e = level.m_8791_(en.getKey());
                if (e instanceof AbstractWorkerEntity w) {
                    resumeWork(w);
                }
                it.remove();
            }
        }
    }

    public static boolean isEvacuating(UUID workerId) {
        return workerId != null && EVACUATING.containsKey(workerId);
    }

    public static void reset() {
        EVACUATING.clear();
    }

    /**
     * Speed, cover state and the hold position are reapplied on every evacuation pass; the state
     * setter is called only when the state differs.
     */
    private static void driveToCover(AbstractWorkerEntity w, BlockPos center, double speed) {
        w.moveSpeed = (float) speed;
        if (w.getFollowState() != COVER_STATE) w.setFollowState(COVER_STATE);
        w.setHoldPos(center.m_252807_());
    }

    private static void resumeWork(AbstractWorkerEntity w) {
        // Speed is set to a fixed 1.0 when work resumes.
        w.moveSpeed = 1.0F;
        if (w.getFollowState() == COVER_STATE) w.setFollowState(WORK_STATE);
    }

    /**
     * Membership is an exact string match of the team's m_5758_ value against the faction id; a
     * worker with no team is never on a faction.
     */
    private static boolean onFaction(AbstractWorkerEntity w, String factionId) {
        Team t = w.m_5647_();
        return t != null && t.m_5758_().equals(factionId);
    }
}
