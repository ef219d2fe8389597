// Stand-in for Workers' BuilderWorkGoal (not served by any registry): only the members this mod calls.
package com.talhanation.workers.entities.ai;

import com.talhanation.workers.entities.BuilderEntity;
import net.minecraft.world.entity.ai.goal.Goal;

import java.util.EnumSet;

/**
 * Workers' build job (building the structure of a build area) sits in this goal slot; build areas are not part of
 * this stand-in, so the goal never starts (the mod replaces it with its own repair goal).
 */
public class BuilderWorkGoal extends Goal {
    private final BuilderEntity builder;

    public BuilderWorkGoal(BuilderEntity builder) {
        this.builder = builder;
        m_7021_(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean m_8036_() { return false; } // canUse: no build area to work on
}
