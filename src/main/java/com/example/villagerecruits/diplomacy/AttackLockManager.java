package com.example.villagerecruits.diplomacy;

import com.example.villagerecruits.config.VRConfig;
import com.talhanation.recruits.entities.AbstractRecruitEntity;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.scores.Team;

/**
 * Attack-target locking.
 *
 * <p>Once faction A commits to attacking a target village, every other faction
 * is hard-blocked from targeting that same village for a configurable grace
 * window ({@code ATTACK_TARGET_LOCK_TICKS} in the common config).
 * This prevents two factions from race-storming the same enemy village.</p>
 *
 * <p>This lock is TEMPORARY — it exists to arbitrate who gets first crack at the
 * village. After the window elapses (and without waiting for the first
 * faction to actually succeed), the lock clears and any other faction can
 * try again.</p>
 *
 * <p>The lock is keyed by a village group {@code BlockPos} center. "Same
 * village" is any two centers within {@link #MATCH_RADIUS} blocks of each
 * other.</p>
 */
public final class AttackLockManager {

    private AttackLockManager() {}

    /**
     * The fields are mutable so that lock() can hand an existing entry to a new attacker in place.
     */
    private static final class Lock {
        BlockPos center;
        String attackerFactionId;
        long expiryTick;
        Lock(BlockPos center, String attackerFactionId, long expiryTick) {
            this.center = center;
            this.attackerFactionId = attackerFactionId;
            this.expiryTick = expiryTick;
        }
    }

    /**
     * Snapshot iteration lets the loops call LOCKS.remove mid-loop without a
     * ConcurrentModificationException.
     */
    private static final List<Lock> LOCKS = new CopyOnWriteArrayList<>();

    /** Two target centers within this many blocks count as the same village. */
    private static final double MATCH_RADIUS = 48.0;
    private static final double MATCH_RADIUS_SQ = MATCH_RADIUS * MATCH_RADIUS;

    /**
     * Horizontal distance only, so villages stacked vertically count as one spot. Example: dx=40,
     * dz=20 gives 2000 <= 2304, the same village.
     */
    private static boolean sameSpot(BlockPos a, BlockPos b) {
        double dx = a.m_123341_() - b.m_123341_();
        double dz = a.m_123343_() - b.m_123343_();
        return dx * dx + dz * dz <= MATCH_RADIUS_SQ;
    }

    /**
     * Removal goes through LOCKS.remove rather than it.remove, because a CopyOnWriteArrayList
     * iterator rejects remove.
     */
    private static void purgeExpired(long now) {
        Iterator<Lock> it = LOCKS.iterator();
        while (it.hasNext()) {
            Lock l = it.next();
            if (now >= l.expiryTick) LOCKS.remove(l);
        }
    }

    /**
     * Locks a target village to an attacking faction for the configured
     * grace window. If a lock already exists near that spot, it is taken
     * over by this attacker and its expiry refreshed.
     */
    public static void lock(BlockPos center, String attackerFactionId, long now) {
        if (center == null || attackerFactionId == null) return;
        long duration = VRConfig.COMMON.ATTACK_TARGET_LOCK_TICKS.get();
        // A configured duration of 0 or less stores nothing. This also makes lockIfFree a no-op,
        // since it delegates here.
        if (duration <= 0) return; // locking disabled by admin
        purgeExpired(now);
        long expiry = now + duration;
        // Only the first lock within the radius is rewritten. Its center moves to the new
        // position, so later matches are measured from there.
        for (Lock l : LOCKS) {
            if (sameSpot(l.center, center)) {
                l.attackerFactionId = attackerFactionId;
                l.center = center;
                l.expiryTick = expiry;
                return;
            }
        }
        LOCKS.add(new Lock(center, attackerFactionId, expiry));
    }

    /**
     * Locks the village only if no lock exists near that spot yet
     * (by any faction). Returns silently otherwise.
     */
    public static void lockIfFree(BlockPos center, String attackerFactionId, long now) {
        if (center == null || attackerFactionId == null) return;
        purgeExpired(now);
        for (Lock l : LOCKS) {
            // A lock held by the same faction also counts as taken, so its expiry is not refreshed
            // here.
            if (sameSpot(l.center, center)) return; // already locked
        }
        lock(center, attackerFactionId, now);
    }

    /**
     * @return true if there's an active lock on this target village whose
     *         attacker is NOT the faction asking.
     */
    public static boolean isLockedByOther(BlockPos center, String factionId, long now) {
        if (center == null) return false;
        purgeExpired(now);
        for (Lock l : LOCKS) {
            if (now >= l.expiryTick) continue;
            if (!sameSpot(l.center, center)) continue;
            // The first nearby lock decides the result. A null factionId never equals the owner,
            // so it is reported as locked by another faction.
            if (l.attackerFactionId.equals(factionId)) return false;
            return true;
        }
        return false;
    }

    /**
     * Runtime presence check: even without an explicit {@link Lock},
     * any living recruit tagged as attacker of a faction OTHER than
     * {@code factionId}, heading for this village and currently standing
     * within 56 blocks of {@code center}, is enough to block the caller.
     */
    private static final double PRESENCE_RADIUS = 56.0;

    public static boolean hasForeignAttackersNear(ServerLevel level, BlockPos center, String myFactionId) {
        // "Foreign" attackers = not my faction. Regardless of allies or wars,
        // if someone ELSE already has recruits on the yard, this target is
        // taken.
        return scanAttackers(level, center, myFactionId, false);
    }

    public static boolean hasAttackersOfFactionNear(ServerLevel level, BlockPos center, String factionId) {
        // "Own" attackers = same faction.
        return scanAttackers(level, center, factionId, true);
    }

    /**
     * The box reaches 56 blocks each way horizontally and 32 vertically. Only living recruits
     * carrying the VR_Attacker tag are considered.
     */
    private static boolean scanAttackers(ServerLevel level, BlockPos center,
                                         String factionId, boolean wantSame) {
        if (level == null || center == null || factionId == null) return false;
        // Scan a box around the center with a capped vertical span.
        AABB box = new AABB(center).m_82377_(PRESENCE_RADIUS, 32, PRESENCE_RADIUS);
        List<AbstractRecruitEntity> list = level.m_6443_(
                AbstractRecruitEntity.class, box,
                r -> r.m_6084_()
                        && r.getPersistentData().m_128471_("VR_Attacker"));
        for (AbstractRecruitEntity r : list) {
            // Skip attackers heading to a DIFFERENT village.
            int tx = r.getPersistentData().m_128451_("VR_AttackCX");
            int tz = r.getPersistentData().m_128451_("VR_AttackCZ");
            // The center's Y is reused, since sameSpot ignores Y anyway.
            BlockPos attackTarget = new BlockPos(tx, center.m_123342_(), tz);
            if (!sameSpot(attackTarget, center)) continue;
            Team recruitTeam = r.m_5647_();
            String team = recruitTeam != null ? recruitTeam.m_5758_() : null;
            // Recruits without a team never count, for either own or foreign attackers.
            if (team == null) continue;
            boolean same = team.equals(factionId);
            // Returns at the first recruit whose team equality matches wantSame. Other villages'
            // attackers were already skipped above.
            if (same == wantSame) return true;
        }
        return false;
    }

    /**
     * The entity scan runs only when no foreign lock is found. A lock the caller owns does not
     * stop foreign recruits on site from blocking.
     */
    public static boolean isContestedByOther(ServerLevel level, BlockPos center,
                                             String factionId, long now) {
        return isLockedByOther(center, factionId, now)
                || hasForeignAttackersNear(level, center, factionId);
    }

    /** Removes every stored lock near {@code center}, regardless of owner. */
    public static void clear(BlockPos center) {
        if (center == null) return;
        // Removes every lock within the radius, not just the first match, because each entry is
        // tested independently.
        for (Lock l : LOCKS) if (sameSpot(l.center, center)) LOCKS.remove(l);
    }

    /** Sentinel faction id marking a "siege locked" entry. */
    public static final String SIEGE_SENTINEL = "__siege__";
}
