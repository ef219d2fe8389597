package com.example.villagerecruits.structures.repair;

import com.talhanation.workers.entities.BuilderEntity;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.item.ShovelItem;

/**
 * The repairman's job: take the cells {@link VillageRepairManager} queued for its centre one at a
 * time, walk within reach and place them. A cell it can't reach in time is dropped; the next scan
 * of the footprint finds it again.
 */
public class VRHoleFillGoal extends Goal {
    /** Horizontal reach, squared. */
    private static final double REACH_SQR = 4.0 * 4.0;
    /** Ticks spent on each cell at least. */
    private static final int PLACE_TICKS = 10;
    private static final int GIVE_UP_TICKS = 200;

    private final BuilderEntity builder;
    public final BlockPos center;
    private HoleScanner.FillCell cell;
    private int ticks;

    public VRHoleFillGoal(BuilderEntity builder, BlockPos center) {
        this.builder = builder;
        this.center = center.m_7949_();
        m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean m_183429_() { return true; }

    @Override
    public boolean m_8036_() {
        return builder.m_6084_() && (cell != null || VillageRepairManager.hasWork(center));
    }

    @Override
    public void m_8056_() {
        builder.switchMainHandItem(s -> s.m_41720_() instanceof ShovelItem);
    }

    @Override
    public void m_8041_() {
        builder.m_21573_().m_26573_();
    }

    @Override
    public void m_8037_() {
        if (!(builder.m_9236_() instanceof ServerLevel level)) return;
        if (cell == null) {
            cell = VillageRepairManager.pollWork(center);
            ticks = 0;
            if (cell == null) return;
        }
        BlockPos p = cell.pos();
        if (!HoleScanner.stillFillable(level, p) || ++ticks > GIVE_UP_TICKS) {
            cell = null;
            return;
        }
        builder.m_21563_().m_24946_(p.m_123341_() + 0.5, p.m_123342_() + 0.5, p.m_123343_() + 0.5);
        double dx = p.m_123341_() + 0.5 - builder.m_20185_(), dz = p.m_123343_() + 0.5 - builder.m_20189_();
        if (dx * dx + dz * dz > REACH_SQR) {
            if (builder.m_21573_().m_26571_()) builder.m_21573_().m_26519_(p.m_123341_() + 0.5, p.m_123342_(), p.m_123343_() + 0.5, 1.0);
            return;
        }
        if (ticks < PLACE_TICKS) return;
        builder.m_21573_().m_26573_();
        builder.m_6674_(InteractionHand.MAIN_HAND);
        level.m_7731_(p, cell.state(), 3);
        // Filled the cell it stands in (or its head's): it steps up onto the new block.
        BlockPos feet = builder.m_20183_();
        int up = p.m_123342_() - feet.m_123342_();
        if (feet.m_123341_() == p.m_123341_() && feet.m_123343_() == p.m_123343_() && up >= 0 && up <= 1) {
            builder.m_6034_(builder.m_20185_(), p.m_123342_() + 1, builder.m_20189_());
        }
        cell = null;
    }
}
