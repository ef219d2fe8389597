package com.example.villagerecruits.entities.ai;

import com.talhanation.recruits.entities.AbstractRecruitEntity;

import java.util.EnumSet;
import java.util.function.Predicate;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.AABB;

/** An attacker with nothing to fight takes the nearest enemy within {@code radius} of itself (looked for every 10 ticks). */
public class AttackTargetAcquireGoal extends Goal {

    private final AbstractRecruitEntity recruit;
    private final double radius;
    private LivingEntity found;

    public AttackTargetAcquireGoal(AbstractRecruitEntity recruit, double radius) {
        this.recruit = recruit;
        this.radius = radius;
        this.m_7021_(EnumSet.noneOf(Flag.class));
    }

    /** Whether the recruit is a deployed attacker with no live target, on its 10-tick turn. */
    static boolean idleAttacker(AbstractRecruitEntity r) {
        LivingEntity cur = r.m_5448_();
        return r.m_6084_() && r.getPersistentData().m_128471_("VR_Attacker") && (cur == null || !cur.m_6084_())
                && (r.f_19797_ + r.m_19879_()) % 10 == 0;
    }

    /** Nearest enemy of the recruit in the box that also passes {@code filter}. */
    static LivingEntity nearestEnemy(AbstractRecruitEntity r, AABB box, Predicate<LivingEntity> filter) {
        LivingEntity best = null;
        double bestD = Double.MAX_VALUE;
        for (LivingEntity e : r.m_9236_().m_6443_(LivingEntity.class, box, e -> FactionTargeting.isEnemy(r, e) && filter.test(e))) {
            double d = r.m_20280_(e);
            if (d < bestD) { bestD = d; best = e; }
        }
        return best;
    }

    @Override
    public boolean m_8036_() {
        if (!idleAttacker(recruit)) return false;
        found = nearestEnemy(recruit, recruit.m_20191_().m_82400_(radius), e -> true);
        return found != null;
    }

    @Override
    public void m_8056_() {
        recruit.m_6710_(found);
        found = null;
    }

    @Override
    public boolean m_8045_() {
        return false;
    }
}
