// Stand-in for Recruits' RecruitHoldPosGoal (not served by any registry): only the members this mod calls.
package com.talhanation.recruits.entities.ai;

import com.talhanation.recruits.entities.AbstractRecruitEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.Vec3;

import java.util.EnumSet;

/** Holding a position: a recruit more than 1.5 blocks away from its hold pos walks back to it. */
public class RecruitHoldPosGoal extends Goal {
    private final AbstractRecruitEntity recruit;

    public RecruitHoldPosGoal(AbstractRecruitEntity recruit) {
        this.recruit = recruit;
        m_7021_(EnumSet.of(Flag.MOVE));
    }

    private double distSqr() {
        Vec3 p = recruit.getHoldPos();
        double dx = p.f_82479_ - recruit.m_20185_(), dz = p.f_82481_ - recruit.m_20189_();
        return dx * dx + dz * dz;
    }

    @Override
    public boolean m_8036_() { // canUse
        return recruit.getShouldHoldPos() && recruit.getHoldPos() != null && !recruit.getShouldMovePos() && distSqr() > 1.5 * 1.5;
    }

    @Override
    public boolean m_8045_() { // canContinueToUse
        return recruit.getShouldHoldPos() && recruit.getHoldPos() != null && !recruit.getShouldMovePos() && distSqr() > 0.5 * 0.5;
    }

    @Override
    public void m_8056_() { walk(); } // start

    @Override
    public void m_8041_() { recruit.m_21573_().m_26573_(); } // stop

    @Override
    public void m_8037_() { if (recruit.m_21573_().m_26571_() || recruit.f_19797_ % 20 == 0) walk(); } // tick

    private void walk() {
        Vec3 p = recruit.getHoldPos();
        recruit.m_21573_().m_26519_(p.f_82479_, p.f_82480_, p.f_82481_, recruit.moveSpeed);
    }
}
