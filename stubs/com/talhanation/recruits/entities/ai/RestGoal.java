// Stand-in for Recruits' RestGoal (not served by any registry): only the members this mod calls.
package com.talhanation.recruits.entities.ai;

import com.talhanation.recruits.entities.AbstractRecruitEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.Level;

import java.util.EnumSet;

/** At night a recruit told to rest (and with nothing to fight or go to) stays put, slowly healing and regaining morale. */
public class RestGoal extends Goal {
    private final AbstractRecruitEntity recruit;

    public RestGoal(AbstractRecruitEntity recruit) {
        this.recruit = recruit;
        m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK, Flag.JUMP));
    }

    /** Night: the second half of the 24000-tick day (13000–23000). */
    public static boolean isNight(Level level) {
        long t = level.m_46467_() % 24000L;
        return t >= 13000L && t < 23000L;
    }

    @Override
    public boolean m_8036_() { // canUse
        return recruit.getShouldRest() && isNight(recruit.m_9236_()) && recruit.m_5448_() == null
                && !recruit.getShouldMovePos() && !recruit.isFollowing();
    }

    @Override
    public void m_8056_() { recruit.m_21573_().m_26573_(); } // start: stop walking

    @Override
    public void m_8037_() { // tick
        if (recruit.f_19797_ % 40 != 0) return;
        recruit.m_5634_(1.0f);
        recruit.setMoral(recruit.getMorale() + 0.5f);
    }
}
