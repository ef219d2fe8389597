// Stand-in for Recruits' CrossBowmanEntity (not served by any registry): only the members this mod calls.
package com.talhanation.recruits.entities;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

/** recruits:crossbowman: starts with a crossbow and shoots while it holds one. */
public class CrossBowmanEntity extends AbstractRecruitEntity implements IRangedRecruit {
    public CrossBowmanEntity(EntityType<? extends CrossBowmanEntity> type, Level level) { super(type, level); }

    @Override
    protected void setEquipment() {
        if (m_21205_().m_41619_()) m_8061_(EquipmentSlot.MAINHAND, new ItemStack(Items.f_42717_));
    }

    @Override
    public boolean isRangedAttacker() { return m_21205_().m_41720_() instanceof CrossbowItem; }
}
