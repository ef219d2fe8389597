// Stand-in for Workers' MinerEntity (not served by any registry): only the members this mod calls.
package com.talhanation.workers.entities;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

/** workers:miner: starts with an iron pickaxe. */
public class MinerEntity extends AbstractWorkerEntity {
    public MinerEntity(EntityType<? extends MinerEntity> type, Level level) { super(type, level); }

    @Override
    protected void setEquipment() {
        if (m_21205_().m_41619_()) m_8061_(EquipmentSlot.MAINHAND, new ItemStack(Items.f_42385_));
    }
}
