// Stand-in for Minecraft's Container (not served by any registry): only the members this mod calls.
package net.minecraft.world;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** Numbered item slots (an inventory, a chest). */
public interface Container {
    int m_6643_(); // getContainerSize

    ItemStack m_8020_(int slot); // getItem

    void m_6836_(int slot, ItemStack stack); // setItem

    default void m_6596_() {} // setChanged

    default boolean m_7983_() { // isEmpty
        for (int i = 0; i < m_6643_(); i++) if (!m_8020_(i).m_41619_()) return false;
        return true;
    }

    default int m_18947_(Item item) { // countItem
        int n = 0;
        for (int i = 0; i < m_6643_(); i++) {
            ItemStack s = m_8020_(i);
            if (s.m_41720_() == item) n += s.m_41613_();
        }
        return n;
    }

    default ItemStack m_7407_(int slot, int amount) { // removeItem
        ItemStack s = m_8020_(slot);
        if (s.m_41619_() || amount <= 0) return ItemStack.f_41583_;
        ItemStack taken = s.m_41777_();
        taken.m_41764_(Math.min(amount, s.m_41613_()));
        s.m_41774_(taken.m_41613_());
        if (s.m_41619_()) m_6836_(slot, ItemStack.f_41583_);
        m_6596_();
        return taken;
    }

    default ItemStack m_8016_(int slot) { // removeItemNoUpdate
        ItemStack s = m_8020_(slot);
        m_6836_(slot, ItemStack.f_41583_);
        return s;
    }

    default void m_6211_() { // clearContent
        for (int i = 0; i < m_6643_(); i++) m_6836_(i, ItemStack.f_41583_);
    }
}
