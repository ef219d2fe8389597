// Stand-in for Recruits' RecruitsDoorInteractGoal (not served by any registry): only the members this mod calls.
package com.talhanation.recruits.entities.ai.navigation;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.state.BlockState;

/** Base of Recruits' door goals: notices a door or fence gate right beside a mob that is walking somewhere. */
public abstract class RecruitsDoorInteractGoal extends Goal {
    protected final Mob mob;
    protected BlockPos doorPos;
    protected boolean hasDoor;

    protected RecruitsDoorInteractGoal(Mob mob) { this.mob = mob; }

    @Override
    public boolean m_8036_() { // canUse
        hasDoor = false;
        if (!mob.m_21573_().m_26572_()) return false;
        BlockPos feet = mob.m_20183_();
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                BlockPos p = feet.m_7918_(dx, 0, dz);
                BlockState s = mob.m_9236_().m_8055_(p);
                if (s.m_60734_() instanceof DoorBlock || s.m_60734_() instanceof FenceGateBlock) {
                    doorPos = p;
                    hasDoor = true;
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean m_8045_() { return hasDoor && doorPos != null && mob.m_20183_().m_123331_(doorPos) <= 4; } // canContinueToUse
}
