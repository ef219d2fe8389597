// Stand-in for Minecraft's ItemEntity (not served by any registry): only the members this mod calls.
package net.minecraft.world.entity.item;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** A stack lying in the world: falls, can be picked up once its delay is over, despawns after 5 minutes. */
public class ItemEntity extends Entity {
    private ItemStack item = ItemStack.f_41583_;
    private int pickupDelay;
    private int age;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) { super(type, level); }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityType.f_20461_, level);
        m_6034_(x, y, z);
        item = stack;
    }

    public ItemStack m_32055_() { return item; } // getItem

    public void m_32045_(ItemStack stack) { item = stack; } // setItem

    public void m_32010_(int ticks) { pickupDelay = ticks; } // setPickUpDelay

    public void m_32060_() { pickupDelay = 10; } // setDefaultPickUpDelay

    public boolean m_32063_() { return pickupDelay > 0; } // hasPickUpDelay

    @Override
    public Component m_7755_() { return m_8077_() ? m_7770_() : item.m_41786_(); } // getName

    @Override
    public void m_8119_() { // tick
        super.m_8119_();
        if (pickupDelay > 0) pickupDelay--;
        applyMotion(0.04);
        if (item.m_41619_() || ++age >= 6000) m_146870_();
    }

    /** A player touching it takes what fits into the inventory. */
    public void m_6123_(Player player) { // playerTouch
        if (m_9236_().m_5776_() || pickupDelay > 0 || m_213877_()) return;
        player.m_150109_().m_36054_(item);
        if (item.m_41619_()) m_146870_();
    }
}
