// Stand-in for Recruits' BowmanEntity (not served by any registry): only the members this mod calls.
package com.talhanation.recruits.entities;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

/** recruits:bowman: starts with a bow and shoots while it holds one. */
public class BowmanEntity extends AbstractRecruitEntity implements IRangedRecruit {
    public BowmanEntity(EntityType<? extends BowmanEntity> type, Level level) { super(type, level); }

    @Override
    protected void setEquipment() {
        if (m_21205_().m_41619_()) m_8061_(EquipmentSlot.MAINHAND, new ItemStack(Items.f_42411_));
    }

    @Override
    public boolean isRangedAttacker() { return m_21205_().m_41720_() instanceof BowItem; }
}
