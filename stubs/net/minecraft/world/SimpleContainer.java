// Stand-in for Minecraft's SimpleContainer (not served by any registry): only the members this mod calls.
package net.minecraft.world;

import net.minecraft.world.item.ItemStack;

import java.util.Arrays;

/** A fixed number of item slots (a villager's or a recruit's inventory). */
public class SimpleContainer implements Container {
    private final ItemStack[] items;

    public SimpleContainer(int size) {
        items = new ItemStack[size];
        Arrays.fill(items, ItemStack.f_41583_);
    }

    @Override
    public int m_6643_() { return items.length; } // getContainerSize

    @Override
    public ItemStack m_8020_(int slot) { return slot >= 0 && slot < items.length ? items[slot] : ItemStack.f_41583_; } // getItem

    @Override
    public void m_6836_(int slot, ItemStack stack) { // setItem
        if (slot < 0 || slot >= items.length) return;
        items[slot] = stack;
        if (!stack.m_41619_() && stack.m_41613_() > stack.m_41741_()) stack.m_41764_(stack.m_41741_());
        m_6596_();
    }

    /** Adds as much as fits (first onto stacks of the same item, then into empty slots); returns what is left. */
    public ItemStack m_19173_(ItemStack stack) { // addItem
        if (stack.m_41619_()) return ItemStack.f_41583_;
        ItemStack rest = stack.m_41777_();
        for (int i = 0; i < items.length && !rest.m_41619_(); i++) {
            ItemStack cur = items[i];
            if (cur.m_41619_() || !ItemStack.m_150942_(cur, rest)) continue;
            int move = Math.min(cur.m_41741_() - cur.m_41613_(), rest.m_41613_());
            if (move > 0) {
                cur.m_41769_(move);
                rest.m_41774_(move);
            }
        }
        for (int i = 0; i < items.length && !rest.m_41619_(); i++) {
            if (!items[i].m_41619_()) continue;
            ItemStack put = rest.m_41777_();
            put.m_41764_(Math.min(rest.m_41613_(), rest.m_41741_()));
            items[i] = put;
            rest.m_41774_(put.m_41613_());
        }
        m_6596_();
        return rest.m_41619_() ? ItemStack.f_41583_ : rest;
    }

    @Override
    public String toString() { return Arrays.toString(items); }

    /** The non-empty slots as NBT ({Slot, item...}). */
    public net.minecraft.nbt.ListTag save() {
        net.minecraft.nbt.ListTag list = new net.minecraft.nbt.ListTag();
        for (int i = 0; i < m_6643_(); i++) {
            if (m_8020_(i).m_41619_()) continue;
            net.minecraft.nbt.CompoundTag t = m_8020_(i).m_41739_(new net.minecraft.nbt.CompoundTag());
            t.m_128405_("Slot", i);
            list.add(t);
        }
        return list;
    }

    public void load(net.minecraft.nbt.ListTag list) {
        for (int i = 0; i < list.size(); i++) m_6836_(list.m_128728_(i).m_128451_("Slot"), ItemStack.m_41712_(list.m_128728_(i)));
    }
}
