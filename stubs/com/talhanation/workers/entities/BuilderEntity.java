// Stand-in for Workers' BuilderEntity (not served by any registry): only the members this mod calls.
package com.talhanation.workers.entities;

import com.talhanation.workers.entities.ai.BuilderWorkGoal;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** workers:builder, with its build goal. */
public class BuilderEntity extends AbstractWorkerEntity {
    public BuilderEntity(EntityType<? extends BuilderEntity> type, Level level) { super(type, level); }

    @Override
    protected void m_8099_() { // registerGoals
        super.m_8099_();
        f_21345_.m_25352_(5, new BuilderWorkGoal(this));
    }
}
