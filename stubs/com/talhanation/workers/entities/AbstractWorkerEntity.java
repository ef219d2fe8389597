// Stand-in for Workers' AbstractWorkerEntity (not served by any registry): only the members this mod calls.
package com.talhanation.workers.entities;

import com.talhanation.recruits.entities.AbstractChunkLoaderEntity;
import com.talhanation.recruits.entities.ai.RestGoal;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import java.util.function.Predicate;

/** A worker: a recruit that works (follow state 6) instead of fighting, sleeps at night and unloads a full pack at a chest. */
public abstract class AbstractWorkerEntity extends AbstractChunkLoaderEntity {
    protected AbstractWorkerEntity(EntityType<? extends AbstractWorkerEntity> type, Level level) { super(type, level); }

    @Override
    protected boolean canFight() { return false; }

    @Override
    protected void setEquipment() {}

    /** Night time. */
    public boolean needsToSleep() { return RestGoal.isNight(m_9236_()); }

    /** Told to work. */
    public boolean shouldWork() { return getFollowState() == 6; }

    /** Every storage slot (6+) is taken: time to empty it into a chest. */
    public boolean needsToGetToChest() {
        SimpleContainer inv = getInventory();
        for (int i = 6; i < inv.m_6643_(); i++) if (inv.m_8020_(i).m_41619_()) return false;
        return true;
    }

    /** Takes the first carried item that fits the test into the main hand (the held item goes where it was). */
    public void switchMainHandItem(Predicate<ItemStack> test) {
        if (test.test(m_21205_())) return;
        SimpleContainer inv = getInventory();
        for (int i = 4; i < inv.m_6643_(); i++) {
            if (i == 5) continue; // the main hand itself
            ItemStack s = inv.m_8020_(i);
            if (!s.m_41619_() && test.test(s)) {
                ItemStack held = m_21205_();
                m_8061_(EquipmentSlot.MAINHAND, s);
                inv.m_6836_(i, held);
                return;
            }
        }
    }
}
