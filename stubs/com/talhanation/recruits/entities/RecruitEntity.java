// Stand-in for Recruits' RecruitEntity (not served by any registry): only the members this mod calls.
package com.talhanation.recruits.entities;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

/** recruits:recruit, the basic melee recruit: starts with a wooden sword. */
public class RecruitEntity extends AbstractRecruitEntity {
    public RecruitEntity(EntityType<? extends RecruitEntity> type, Level level) { super(type, level); }

    @Override
    protected void setEquipment() {
        if (m_21205_().m_41619_()) m_8061_(EquipmentSlot.MAINHAND, new ItemStack(Items.f_42420_));
    }
}
