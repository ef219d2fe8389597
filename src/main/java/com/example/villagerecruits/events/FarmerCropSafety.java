package com.example.villagerecruits.events;

import com.talhanation.workers.entities.AbstractWorkerEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;

/** Workers standing on farmland must not jump: a landing tramples the field. */
public final class FarmerCropSafety {

    private FarmerCropSafety() {}

    /** True when the worker stands on farmland (its feet block, 15/16 high, or the block below its feet). */
    public static boolean isOnFarmland(AbstractWorkerEntity worker) {
        BlockPos feet = worker.m_20183_();
        return worker.m_9236_().m_8055_(feet).m_60713_(Blocks.f_50093_)
                || worker.m_9236_().m_8055_(feet.m_7495_()).m_60713_(Blocks.f_50093_);
    }
}
