// Stand-in for Recruits' RecruitFollowOwnerGoal (not served by any registry): only the members this mod calls.
package com.talhanation.recruits.entities.ai;

import com.talhanation.recruits.entities.AbstractRecruitEntity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;

import java.util.EnumSet;

/** Following the owner: walks after them once more than 4 blocks away, until within 2.5. */
public class RecruitFollowOwnerGoal extends Goal {
    private final AbstractRecruitEntity recruit;

    public RecruitFollowOwnerGoal(AbstractRecruitEntity recruit) {
        this.recruit = recruit;
        m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean m_8036_() { // canUse
        LivingEntity owner = recruit.getOwner();
        return recruit.getShouldFollow() && !recruit.getShouldMovePos() && owner != null && owner.m_6084_()
                && recruit.m_20280_(owner) > 4 * 4;
    }

    @Override
    public boolean m_8045_() { // canContinueToUse
        LivingEntity owner = recruit.getOwner();
        return recruit.getShouldFollow() && !recruit.getShouldMovePos() && owner != null && owner.m_6084_()
                && recruit.m_20280_(owner) > 2.5 * 2.5;
    }

    @Override
    public void m_8056_() { recruit.m_21573_().m_5624_(recruit.getOwner(), recruit.moveSpeed); } // start

    @Override
    public void m_8041_() { recruit.m_21573_().m_26573_(); } // stop

    @Override
    public void m_8037_() { // tick
        LivingEntity owner = recruit.getOwner();
        recruit.m_21563_().m_24960_(owner, 10f, 30f);
        if (recruit.m_21573_().m_26571_()) recruit.m_21573_().m_5624_(owner, recruit.moveSpeed);
    }
}
