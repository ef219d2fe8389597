package com.example.villagerecruits.entities.ai;

import com.example.villagerecruits.announce.VillageEnemyAlert;
import com.example.villagerecruits.events.RecruitTargetStickiness;
import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;
import com.example.villagerecruits.npcgroups.VillageNPCGroupManager;
import com.talhanation.recruits.entities.AbstractRecruitEntity;

import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.AABB;

/**
 * VR DEFEND AI  (low-overhead)
 *
 * Triggers ONLY when:
 * - recruit has VillageFactionID tag
 * - NOT owned and not in a recruit group
 * - NOT marked VR_Attacker
 *
 * Order: NPC-group shared target first, then an enemy within a short "instant" radius,
 * then a throttled scan for enemies within radius.
 */
public class VillageDefendGoal extends Goal {

    /**
     * Every field is per recruit: one goal instance belongs to one recruit, while the cached group
     * may be shared with other defenders.
     */
    private final AbstractRecruitEntity recruit;
    private final String factionID;
    private final double radius;

    /**
     * Set only on a path where m_8036_ returns true. m_8056_ reads it and then always clears it.
     */
    private LivingEntity pending;
    /** True when {@link #pending} came from the group's shared target. */
    private boolean pendingFromGroup;

    // group caching
    private static final double ADOPT_RADIUS = 40.0;
    /**
     * The group lookup runs at most once per 20 game ticks. Between lookups the cached result is
     * returned, and that result may be null.
     */
    private static final long RESOLVE_PERIOD = 20;
    private long nextResolveGameTime = 0;
    private VillageNPCGroupManager.NPCGroup cachedGroup;

    // scan throttle
    private static final int SCAN_INTERVAL = 8;
    /**
     * Counts down only on calls that get past the group check and the close-range check.
     */
    private int scanCooldown;

    // ── instant-target ───────────────────────────────────────────────────────
    // An enemy this close gets targeted immediately, without waiting for the scan cooldown.
    private static final double FAST_ACQUIRE_RADIUS = 7.0;
    private static final int FAST_SCAN_INTERVAL = 4;         // only check the ultra-close radius
                                                             // every 4th tick on a staggered phase

    public VillageDefendGoal(AbstractRecruitEntity recruit, String factionID, double radius) {
        this.recruit = recruit;
        this.factionID = factionID;
        this.radius = radius;
        this.m_7021_(EnumSet.noneOf(Flag.class));
    }

    /**
     * Every failed lookup stores null. A group found earlier is therefore not reused for the rest
     * of the period.
     */
    private VillageNPCGroupManager.NPCGroup getCorrectGroup(ServerLevel level) {
        long now = level.m_46467_();
        if (now < nextResolveGameTime) return cachedGroup;
        // The next-resolve time is advanced before the checks, so a missing faction or center is
        // also cached for a full 20 ticks.
        nextResolveGameTime = now + RESOLVE_PERIOD;

        if (factionID == null || factionID.isEmpty()) {
            cachedGroup = null;
            return null;
        }

        VillageFaction faction = VillageFactionManager.getFaction(factionID);
        if (faction == null) {
            cachedGroup = null;
            return null;
        }

        BlockPos nearest = VillageFactionManager.getNearestCenterOfFaction(level, faction, recruit.m_20183_());
        if (nearest == null) {
            cachedGroup = null;
            return null;
        }

        // The group is searched within 64 blocks of the faction center nearest the recruit, not
        // within 64 blocks of the recruit itself.
        cachedGroup = VillageNPCGroupManager.findVillageGroupNear(level, factionID, nearest, 64.0);
        return cachedGroup;
    }

    private boolean isVillageDefender() {
        if (recruit == null || recruit.m_21224_()) return false;

        // Any throwable from these getters is ignored. The tag checks below then decide.
        try {
            if (recruit.getIsOwned() || recruit.getOwnerUUID() != null || recruit.getGroupUUID().isPresent()) return false;
        } catch (Throwable ignored) {}

        if (recruit.getPersistentData().m_128471_("VR_Attacker")) return false;

        String tagged = recruit.getPersistentData().m_128461_("VillageFactionID");
        return tagged != null && !tagged.isEmpty();
    }

    private boolean isEnemy(LivingEntity e) {
        return FactionTargeting.isEnemy(recruit, e);
    }

    /** isEnemy + repeat-engagement check (RecruitTargetStickiness.canEngage). */
    private boolean isEngageableEnemy(LivingEntity e) {
        return isEnemy(e) && RecruitTargetStickiness.canEngage(recruit, e);
    }

    @Override
    public boolean m_8036_() {
        if (!isVillageDefender()) return false;

        LivingEntity cur = recruit.m_5448_();
        // A recruit already holding a live enemy keeps it; this goal never replaces it.
        if (cur != null && cur.m_6084_() && isEnemy(cur)) return false;

        ServerLevel level = (ServerLevel) recruit.m_9236_();

        // Group shared target
        VillageNPCGroupManager.NPCGroup group = getCorrectGroup(level);
        if (group != null) {
            LivingEntity shared = group.sharedTarget;
            if (shared != null && shared.m_6084_() && isEngageableEnemy(shared)) {
                // Both sides are squared distances: 40 * 40 = 1600. A shared target farther away
                // falls through to the recruit's own scans.
                if (recruit.m_20280_(shared) <= ADOPT_RADIUS * ADOPT_RADIUS) {
                    pending = shared;
                    pendingFromGroup = true;
                    return true;
                }
            }
        }

        // Ultra-close instant detection.
        // Staggered to every 4th tick so the common case (nothing hostile within 7 blocks)
        // costs one empty entity query.
        if (Math.floorMod(level.m_7654_().m_129921_() + recruit.m_19879_(), FAST_SCAN_INTERVAL) == 0) { // on the goal selector's phase
            AABB fastBox = recruit.m_20191_().m_82400_(FAST_ACQUIRE_RADIUS);
            LivingEntity fastBest = null;
            double fastBestD = Double.MAX_VALUE;
            for (LivingEntity e : level.m_6443_(LivingEntity.class, fastBox, this::isEnemy)) {
                double d = recruit.m_20280_(e);
                // The close-range list is not sorted. Only a strictly nearer candidate reaches the
                // engagement check, so equal distances keep the first one found.
                if (d < fastBestD) {
                    // Nearest close enemy that passes the engagement check wins.
                    if (RecruitTargetStickiness.canEngage(recruit, e)) { fastBest = e; fastBestD = d; }
                }
            }
            if (fastBest != null) {
                // Instant target: the scan cooldown does not apply here.
                pending = fastBest;
                pendingFromGroup = false;
                return true;
            }
        }

        // Throttled natural scan
        if (scanCooldown > 0) {
            // This returns without a wide scan. The close-range check above still runs on its own
            // phase.
            scanCooldown--;
            return false;
        }
        // Jitter so co-located defenders' scans don't line up.
        scanCooldown = SCAN_INTERVAL + recruit.m_217043_().m_188503_(SCAN_INTERVAL);

        AABB box = recruit.m_20191_().m_82400_(radius);
        List<LivingEntity> candidates = level.m_6443_(LivingEntity.class, box, this::isEnemy);
        // Sorting nearest first means the 8-check cap below keeps the closest candidates.
        candidates.sort(Comparator.comparingDouble(recruit::m_20280_));

        // Take the nearest candidate that passes the engagement check, looking at no more
        // than 8 candidates per scan.
        LivingEntity best = null;
        int checks = 0;
        for (LivingEntity e : candidates) {
            // The counter is incremented before the compare, so at most 8 canEngage calls are
            // made. The 9th candidate ends the loop.
            if (checks++ >= 8) break;
            if (RecruitTargetStickiness.canEngage(recruit, e)) { best = e; break; }
        }

        if (best == null) return false;
        pending = best;
        pendingFromGroup = false;
        return true;
    }

    @Override
    public void m_8056_() {
        // pending may have died since it was chosen. In that case nothing is targeted, but the
        // fields below are still cleared.
        if (pending != null && pending.m_6084_()) {
            if (pendingFromGroup) RecruitTargetStickiness.noteGroupAssignment(recruit, pending);
            recruit.m_6710_(pending);

            ServerLevel level = (ServerLevel) recruit.m_9236_();
            VillageNPCGroupManager.NPCGroup group = getCorrectGroup(level);
            if (group != null) {
                LivingEntity shared = group.sharedTarget;
                // The target is published to the group only when the group has no live shared
                // target. An existing one is never overwritten, and the alert fires once per new
                // shared target.
                if (shared == null || !shared.m_6084_()) {
                    group.sharedTarget = pending;
                    group.targetFinder = recruit.m_20148_();
                    group.inCombat = true;
                    VillageEnemyAlert.onDetected(level, group, pending);
                }
            }
        }
        // Cleared on every path so a stale pending is never reused on a later start.
        pending = null;
        pendingFromGroup = false;
    }

    @Override
    public boolean m_8045_() {
        // The goal keeps no running state; all its work happens in m_8056_.
        return false;
    }
}
