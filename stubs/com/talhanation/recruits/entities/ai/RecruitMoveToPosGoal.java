// Stand-in for Recruits' RecruitMoveToPosGoal (not served by any registry): only the members this mod calls.
package com.talhanation.recruits.entities.ai;

import com.talhanation.recruits.entities.AbstractRecruitEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.ai.goal.Goal;

import java.util.EnumSet;

/** A move order: walk to the move pos; once there the order ends and the recruit holds that spot. */
public class RecruitMoveToPosGoal extends Goal {
    private final AbstractRecruitEntity recruit;

    public RecruitMoveToPosGoal(AbstractRecruitEntity recruit) {
        this.recruit = recruit;
        m_7021_(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean m_8036_() { return recruit.getShouldMovePos() && recruit.getMovePos() != null; } // canUse

    @Override
    public void m_8056_() { walk(); } // start

    @Override
    public void m_8041_() { recruit.m_21573_().m_26573_(); } // stop

    @Override
    public void m_8037_() { // tick
        BlockPos pos = recruit.getMovePos();
        double dx = pos.m_123341_() + 0.5 - recruit.m_20185_(), dz = pos.m_123343_() + 0.5 - recruit.m_20189_();
        if (dx * dx + dz * dz <= 1.5 * 1.5 && Math.abs(pos.m_123342_() - recruit.m_20186_()) < 2.5) {
            recruit.setShouldMovePos(false);
            recruit.setHoldPos(pos.m_252807_());
            recruit.setShouldFollow(false);
            recruit.setShouldHoldPos(true);
            return;
        }
        if (recruit.m_21573_().m_26571_() || recruit.f_19797_ % 20 == 0) walk();
    }

    private void walk() {
        BlockPos pos = recruit.getMovePos();
        recruit.m_21573_().m_26519_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, recruit.moveSpeed);
    }
}
