package com.example.villagerecruits.events;

import com.example.villagerecruits.climb.RecruitClimbManager;
import com.example.villagerecruits.entities.ai.FactionTargeting;
import com.talhanation.recruits.entities.AbstractRecruitEntity;
import com.talhanation.recruits.entities.IRangedRecruit;

import java.lang.ref.WeakReference;
import java.util.Comparator;
import java.util.List;
import java.util.WeakHashMap;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Makes recruit combat decisive instead of twitchy.
 *
 * <h2>What this does (three rules)</h2>
 * <ol>
 *   <li><b>Hysteresis.</b> While the current target is alive and not removed,
 *       a new candidate must be <em>decisively</em> closer and engageable to
 *       switch (&lt; {@value #SWITCH_HYSTERESIS}× our squared distance).
 *       Recent attackers and group-assigned enemies may still take over.</li>
 *   <li><b>Group commitment.</b> When the target would be cleared, a fresh
 *       group-assigned enemy target is kept.</li>
 *   <li><b>Engageable nearest.</b> When we do acquire, we prefer the nearest
 *       <em>engageable</em> enemy rather than a blind nearest-anything.
 *       Ranged recruits with line of sight count as engageable; others need
 *       a path probe.</li>
 * </ol>
 */
@Mod.EventBusSubscriber(modid = "village_recruits")
public class RecruitTargetStickiness
{
    /** New target must be closer than this fraction of our current squared distance to win. */
    private static final double SWITCH_HYSTERESIS = 0.5D;
    /** Max candidates examined per acquisition — bounds the path probes. */
    private static final int MAX_ENGAGE_CHECKS = 8;
    /** Within this distance an enemy is always engageable (no path probe). */
    private static final double CLOSE_ENGAGE_SQR = 16.0D; // 4 blocks

    /**
     * Per-recruit memo of the last acquisition decision, so the radius scan and
     * path probes are not redone on every target change. The decision is reused
     * for {@value #DECISION_TTL} ticks, unless the cached target is no longer
     * alive or hostile. WeakHashMap so unloaded recruits drop out once collected.
     */
    private static final class Decision
    {
        /** Game time at which this decision expires. */
        long expiresAt;
        /** The chosen target, or null if no engageable enemy was found (held weakly: it may be a key too). */
        WeakReference<LivingEntity> chosen;
    }

    private static final WeakHashMap<AbstractRecruitEntity, Decision> DECISIONS = new WeakHashMap<>();

    /**
     * Recent-attacker memory: the last noted attacker is accepted as a target
     * even when other enemies are nearer, but only within the
     * {@link #RETALIATION_TTL} window.
     */
    private static final long RETALIATION_TTL = 100L; // 5 s
    private static final class Retaliation
    {
        WeakReference<LivingEntity> attacker;
        long expiresAt;
    }
    private static final WeakHashMap<AbstractRecruitEntity, Retaliation> RETALIATIONS = new WeakHashMap<>();
    /**
     * Overwrites any earlier entry: only the latest attacker is remembered, and its window
     * restarts.
     */
    public static void noteRetaliation(AbstractRecruitEntity recruit, LivingEntity attacker)
    {
        Retaliation rr = new Retaliation();
        rr.attacker = new WeakReference<>(attacker);
        rr.expiresAt = recruit.m_9236_().m_46467_() + RETALIATION_TTL;
        RETALIATIONS.put(recruit, rr);
    }
    /** True only while {@code candidate} is inside the fight-back grace window. */
    private static boolean isRecentAttacker(AbstractRecruitEntity recruit, LivingEntity candidate)
    {
        Retaliation rr = RETALIATIONS.get(recruit);
        // Requires the same instance, not just the same type; an attacker that has been collected
        // never matches.
        if (rr != null && rr.attacker.get() == candidate && recruit.m_9236_().m_46467_() < rr.expiresAt) return true;
        // Fall back to the vanilla last-hurt-by record within the same window.
        LivingEntity hurtBy = recruit.m_21188_();
        // Fallback when no attacker was noted through noteRetaliation, limited to the same
        // RETALIATION_TTL window.
        return hurtBy == candidate && recruit.f_19797_ - recruit.m_21213_() <= RETALIATION_TTL;
    }

    /**
     * Short-lived group assignments: while fresh, the assigned enemy is accepted
     * as a target and kept when the target would otherwise be cleared.
     */
    private static final long GROUP_ASSIGN_TTL = 40L; // 2 s
    private static final class GroupAssign
    {
        WeakReference<LivingEntity> enemy;
        long expiresAt;
    }
    private static final WeakHashMap<AbstractRecruitEntity, GroupAssign> GROUP_ASSIGNS = new WeakHashMap<>();

    /** Stamps a soft group assignment. */
    public static void noteGroupAssignment(AbstractRecruitEntity recruit, LivingEntity enemy)
    {
        // Null recruit or enemy is ignored, leaving any existing assignment unchanged.
        if (recruit == null || enemy == null) return;
        GroupAssign ga = GROUP_ASSIGNS.get(recruit);
        if (ga == null)
        {
            ga = new GroupAssign();
            GROUP_ASSIGNS.put(recruit, ga);
        }
        // Reuses the existing entry, so a repeated order simply replaces the enemy and restarts
        // the 40-tick window.
        ga.enemy = new WeakReference<>(enemy);
        ga.expiresAt = recruit.m_9236_().m_46467_() + GROUP_ASSIGN_TTL;
    }

    /** True while {@code candidate} is the fresh group-order target for {@code recruit}. */
    private static boolean isGroupAssigned(AbstractRecruitEntity recruit, LivingEntity candidate)
    {
        GroupAssign ga = GROUP_ASSIGNS.get(recruit);
        return ga != null && ga.enemy.get() == candidate && recruit.m_9236_().m_46467_() < ga.expiresAt;
    }

    @SubscribeEvent
    public static void onTargetChange(LivingChangeTargetEvent event)
    {
        if (!(event.getEntity() instanceof AbstractRecruitEntity recruit)) return;
        if (recruit.m_9236_().m_5776_()) return;

        LivingEntity newTarget = event.getNewTarget();
        LivingEntity current = recruit.m_5448_();

        // Target being cleared: keep it only if it is a live, fresh group-assigned enemy.
        if (newTarget == null)
        {
            // Only kept while it is alive, still inside the assignment window and still an enemy;
            // otherwise the clear goes through.
            if (current != null && current.m_6084_() && !current.m_213877_()
                    && isGroupAssigned(recruit, current)
                    && FactionTargeting.isEnemy(recruit, current))
            {
                event.setNewTarget(current); // commit to the group's order
            }
            return;
        }

        // First acquisition (current target is dead / gone / absent). Accept
        // recent attackers and group assignments, otherwise run the cached,
        // bounded nearest-engageable scan.
        if (current == null || !current.m_6084_() || current.m_213877_())
        {
            if (isRecentAttacker(recruit, newTarget)) return; // accept vanilla pick: fight back
            if (isGroupAssigned(recruit, newTarget)) return;  // accept vanilla pick: order target
            // May replace the vanilla pick with a nearer engageable enemy, or with null, which
            // leaves the recruit without a target.
            event.setNewTarget(cachedAcquisition(recruit, newTarget)); // null ⇒ stand down
            return;
        }

        // Same target again: nothing to decide
        if (newTarget == current) return;

        // Only hold on to the current target if it is a known enemy; recruits
        // without a faction skip this check.
        String myFaction = FactionTargeting.factionOf(recruit);
        // If the current target is not an enemy of a faction recruit, nothing holds it, so the
        // switch goes through.
        if (myFaction != null && !myFaction.isEmpty()
                && !FactionTargeting.isEnemy(recruit, current))
        {
            return;
        }

        // Retaliation & order outrank the hysteresis
        if (isRecentAttacker(recruit, newTarget) && !isRecentAttacker(recruit, current)) return;
        if (isGroupAssigned(recruit, newTarget)) return;

        // Both values are squared: with the current target at 10 blocks (100), a newcomer must be
        // under 50, about 7.07 blocks, to take over.
        double curDist = recruit.m_20280_(current);
        double newDist = recruit.m_20280_(newTarget);

        // Decisively closer: let the switch through.
        if (newDist < curDist * SWITCH_HYSTERESIS)
        {
            // Even a decisively-closer target has to be engageable
            if (!canEngage(recruit, newTarget)) event.setNewTarget(current);
            return;
        }

        // Not decisively closer: keep the current target
        event.setNewTarget(current);
    }

    /** Decision cache lifetime in ticks. */
    private static final long DECISION_TTL = 15L; // ~0.75 s

    /**
     * Reuses a recent acquisition decision for this recruit. A cached "stand
     * down" (null) is honoured until the decision expires; a cached target is
     * reused while it is still alive and hostile.
     */
    private static LivingEntity cachedAcquisition(AbstractRecruitEntity recruit, LivingEntity baseTarget)
    {
        long now = recruit.m_9236_().m_46467_();
        Decision d = DECISIONS.get(recruit);
        // An absent or expired entry falls through to a fresh scan.
        if (d != null && now < d.expiresAt)
        {
            // A cached stand-down is returned without rescanning until the decision expires.
            if (d.chosen == null) return null;
            LivingEntity c = d.chosen.get();
            // Reuse the cached target if it is still alive and hostile
            if (c != null && c.m_6084_() && !c.m_213877_() && stillEngageableCheaply(recruit, c)) return c;
        }
        // Also reached before expiry when the cached target died, was collected or is no longer
        // hostile; the new decision restarts the TTL.
        LivingEntity chosen = bestAcquisition(recruit, baseTarget);
        Decision nd = new Decision();
        nd.chosen = chosen == null ? null : new WeakReference<>(chosen);
        nd.expiresAt = now + DECISION_TTL;
        DECISIONS.put(recruit, nd);
        return chosen;
    }

    /** Cheap-only re-check of a cached choice — no path probes, only team and faction checks. */
    private static boolean stillEngageableCheaply(AbstractRecruitEntity recruit, LivingEntity c)
    {
        // same team
        try
        {
            // Team objects are compared by identity; any exception from the team lookup is ignored
            // and the faction check decides.
            if (recruit.m_5647_() != null && c.m_5647_() != null && recruit.m_5647_() == c.m_5647_()) return false;
        }
        catch (Throwable ignored) { }
        // faction check
        String f = FactionTargeting.factionOf(recruit);
        // Recruits without a faction accept any non-teammate.
        if (f != null && !f.isEmpty()) return FactionTargeting.isEnemy(recruit, c);
        return true;
    }

    /**
     * Nearest-first scan for an engageable enemy within the base target's distance,
     * capped to {@link #MAX_ENGAGE_CHECKS} candidates. Returns null if none are found.
     */
    private static LivingEntity bestAcquisition(AbstractRecruitEntity recruit, LivingEntity baseTarget)
    {
        double baseDistSqr = recruit.m_20280_(baseTarget);
        // Example: a base target 6 blocks away gives 36, so the box is grown by 7, which keeps the
        // base target inside the scan.
        double radius = Math.sqrt(baseDistSqr) + 1.0D;
        String myFaction = FactionTargeting.factionOf(recruit);
        boolean factionResolvable = myFaction != null && !myFaction.isEmpty();
        AABB box = recruit.m_20191_().m_82400_(radius);
        List<LivingEntity> nearby = recruit.m_9236_().m_6443_(LivingEntity.class, box,
                e -> isCandidate(recruit, e, baseTarget, factionResolvable));
        // Nearest-first, so the first engageable candidate found is also the nearest one.
        nearby.sort(Comparator.comparingDouble(recruit::m_20280_));

        int checks = 0;
        for (LivingEntity c : nearby)
        {
            // The cap counts every candidate examined, close ones included, so at most eight
            // canEngage calls run.
            if (checks++ >= MAX_ENGAGE_CHECKS) break;
            if (canEngage(recruit, c)) return c;
        }
        return null;
    }

    private static boolean isCandidate(AbstractRecruitEntity recruit, LivingEntity e, LivingEntity baseTarget, boolean factionResolvable)
    {
        if (e == recruit || !e.m_6084_() || e.m_213877_()) return false;
        // never pick a member of our own team
        try
        {
            if (recruit.m_5647_() != null && e.m_5647_() != null && recruit.m_5647_() == e.m_5647_()) return false;
        }
        catch (Throwable ignored) { }
        // With a faction, only enemies qualify; team and liveness filters above still apply.
        if (factionResolvable) return FactionTargeting.isEnemy(recruit, e);
        // No resolvable faction: only consider entities of the same type as the base target.
        return e.m_6095_() == baseTarget.m_6095_();
    }

    /**
     * Can this recruit currently <em>engage</em> {@code target}? Bounded —
     * at most one path probe. Close targets always count; otherwise line of
     * sight is required, ranged recruits then count as engageable without a
     * path, and other recruits must be able to reach it.
     */
    public static boolean canEngage(AbstractRecruitEntity recruit, LivingEntity target)
    {
        // 16 is 4 blocks squared; no line-of-sight or path check inside that range.
        if (recruit.m_20280_(target) <= CLOSE_ENGAGE_SQR) return true;
        if (!recruit.m_21574_().m_148306_(target)) return false;
        // Ranged recruits can fire without a path, so line of sight is enough.
        if (recruit instanceof IRangedRecruit) return true;
        return isReachable(recruit, target);
    }

    /**
     * A recruit counts as reachable if its path reaches the target OR
     * {@link RecruitClimbManager#canClimbFromPathEnd} allows it. No path means
     * unreachable; if the probe itself fails, fall back to true.
     */
    private static boolean isReachable(AbstractRecruitEntity recruit, LivingEntity target)
    {
        try
        {
            // A fresh path probe on every call, which is why callers bound how often this runs.
            Path path = recruit.m_21573_().m_6570_(target, 0);
            if (path == null) return false;
            // A partial path still counts if the climb manager allows climbing from its end.
            return path.m_77403_() || RecruitClimbManager.canClimbFromPathEnd(recruit, path, target);
        }
        catch (Throwable t)
        {
            return true; // can't probe -> don't forbid the engagement
        }
    }
}
