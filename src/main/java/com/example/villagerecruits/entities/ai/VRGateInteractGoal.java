package com.example.villagerecruits.entities.ai;

import com.talhanation.recruits.entities.AbstractRecruitEntity;
import com.talhanation.recruits.entities.ai.navigation.RecruitsDoorInteractGoal;

import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Recruits' door goal, for fence gates too: a recruit walking past a door or fence gate opens it, and closes it
 * behind itself once it has moved on, so village pens and walls stay shut.
 */
public class VRGateInteractGoal extends RecruitsDoorInteractGoal {
    public VRGateInteractGoal(AbstractRecruitEntity recruit) { super(recruit); }

    @Override
    public void m_8056_() { setOpen(true); } // start

    @Override
    public void m_8041_() { setOpen(false); } // stop

    private void setOpen(boolean open) {
        BlockState state = mob.m_9236_().m_8055_(doorPos);
        if (state.m_60734_() instanceof DoorBlock door) door.m_153165_(mob, mob.m_9236_(), state, doorPos, open);
        else if (state.m_60734_() instanceof FenceGateBlock && state.m_61143_(FenceGateBlock.f_53341_) != open)
            mob.m_9236_().m_7731_(doorPos, state.m_61124_(FenceGateBlock.f_53341_, open), 10);
    }
}
