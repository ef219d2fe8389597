/*
 * Picks a target for a deployed attacker that has reached the village it was sent against. The
 * check reuses the 10-tick idle gate of AttackTargetAcquireGoal and the stored centre of
 * AttackCenterGoal, and it takes whoever owns the claim at that centre as the defender. Starting
 * only sets the target and a path to it; the goal then ends.
 */
package com.example.villagerecruits.entities.ai;

import com.example.villagerecruits.claim.VillageClaimIntegration;
import com.talhanation.recruits.entities.AbstractRecruitEntity;
import com.talhanation.workers.entities.AbstractWorkerEntity;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.AABB;

/**
 * Once at the attacked village, an attacker with nothing to fight goes after the defenders still holding it (its
 * workers are civilians): the nearest one within {@code radius} of the centre becomes its target, met at {@code speed}.
 */
public class HuntDefendersGoal extends Goal {

    private final AbstractRecruitEntity recruit;
    private final double radius;
    private final double speed;
    /**
     * Set by the check and handed to the start step, which clears it so no entity is held after
     * use.
     */
    private LivingEntity found;

    public HuntDefendersGoal(AbstractRecruitEntity recruit, double radius, double speed) {
        this.recruit = recruit;
        this.radius = radius;
        this.speed = speed;
        this.m_7021_(EnumSet.noneOf(Flag.class));
    }

    @Override
    public boolean m_8036_() {
        if (!AttackTargetAcquireGoal.idleAttacker(recruit)) return false;
        BlockPos center = AttackCenterGoal.attackCenterOf(recruit);
        // Horizontal distance only: with radius 32, a recruit 40 blocks out gives 1600 > 1024, so
        // it does not hunt.
        if (center == null
                || recruit.m_20275_(center.m_123341_() + 0.5, recruit.m_20186_(), center.m_123343_() + 0.5) > radius * radius) return false;
        String defender = VillageClaimIntegration.getFactionIdAtClaimCenter((ServerLevel) recruit.m_9236_(), center);
        // An unclaimed centre, or one its own faction already holds, has no defenders left to
        // hunt.
        if (defender == null || defender.equals(FactionTargeting.factionOf(recruit))) return false;
        // The box is centred on the village, not the recruit, so enemies near the recruit but far
        // from the centre are skipped.
        found = AttackTargetAcquireGoal.nearestEnemy(recruit, new AABB(center).m_82400_(radius),
                e -> !(e instanceof AbstractWorkerEntity) && defender.equals(FactionTargeting.factionOf(e)));
        return found != null;
    }

    @Override
    public void m_8056_() {
        recruit.m_6710_(found);
        recruit.m_21573_().m_5624_(found, speed);
        found = null;
    }

    @Override
    public boolean m_8045_() {
        // Never continues, so the goal lasts one tick; with no flags it leaves movement to
        // AttackCenterGoal.
        return false;
    }
}
