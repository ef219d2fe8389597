// Stand-in for Workers' BuilderWorkGoal (not served by any registry): only the members this mod calls.
package com.talhanation.workers.entities.ai;

import com.talhanation.workers.entities.BuilderEntity;
import com.talhanation.workers.entities.workarea.BuildArea;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.scores.Team;

import java.util.EnumSet;
import java.util.Objects;

/**
 * Workers' build job: the builder works on the nearest build area of its owner and team, putting up the area's
 * missing blocks lowest layer first (nearest first within it), a few per tick, each from a matching item it carries
 * (air and blocks without an item form cost none), walking up to stand near them.
 */
public class BuilderWorkGoal extends Goal {
    private static final int BLOCKS_PER_TICK = 2;
    private final BuilderEntity builder;
    private BuildArea area;

    public BuilderWorkGoal(BuilderEntity builder) {
        this.builder = builder;
        m_7021_(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean m_8036_() { // canUse: told to work and there is a build area
        if (!builder.shouldWork()) return false;
        Team team = builder.m_5647_();
        area = null;
        for (BuildArea a : builder.m_9236_().m_6443_(BuildArea.class, builder.m_20191_().m_82400_(3.0E7), // however far
                a -> Objects.equals(a.getPlayerUUID(), builder.getOwnerUUID()) && (team == null || team.m_5758_().equals(a.getTeamStringID()))))
            if (area == null || builder.m_20280_(a) < builder.m_20280_(area)) area = a;
        return area != null;
    }

    @Override
    public boolean m_8045_() { return builder.shouldWork() && area != null && !area.m_213877_(); } // canContinueToUse

    @Override
    public void m_8037_() { // tick
        Level level = builder.m_9236_();
        for (int placed = 0; placed < BLOCKS_PER_TICK; placed++) {
            ListTag blocks = area.getStructureNBT().m_128437_("blocks", 10);
            BlockPos pos = null;
            BlockState state = null;
            for (int i = 0; i < blocks.size(); i++) {
                CompoundTag b = blocks.m_128728_(i);
                BlockPos p = area.m_20183_().m_7918_(b.m_128451_("x"), b.m_128451_("y"), b.m_128451_("z"));
                BlockState s = NbtUtils.m_247651_(level.m_246945_(Registries.f_256747_), b.m_128469_("state"));
                if (level.m_8055_(p).m_60734_() == s.m_60734_() || slotOf(s) == -1) continue;
                if (pos == null || p.m_123342_() < pos.m_123342_()
                        || (p.m_123342_() == pos.m_123342_() && distSqr(p) < distSqr(pos))) { pos = p; state = s; }
            }
            if (pos == null) return; // done, or waiting for materials
            if (distSqr(pos) > 16) {
                builder.m_21573_().m_26519_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, 1.0);
                return;
            }
            if (slotOf(state) >= 0) builder.getInventory().m_8020_(slotOf(state)).m_41774_(1);
            level.m_7731_(pos, state, 3);
        }
    }

    /** Horizontal: a builder reaches up to the roof from where it stands. */
    private double distSqr(BlockPos p) { return builder.m_20275_(p.m_123341_() + 0.5, builder.m_20186_(), p.m_123343_() + 0.5); }

    /** The carried stack the block is placed from; -2 when it needs none (air, no item form), -1 when missing. */
    private int slotOf(BlockState state) {
        Item item = Item.m_41439_(state.m_60734_());
        if (item == Items.f_41852_) return -2;
        SimpleContainer inv = builder.getInventory();
        for (int i = 0; i < inv.m_6643_(); i++) if (inv.m_8020_(i).m_150930_(item)) return i;
        return -1;
    }
}
