// Stand-in for Minecraft's Inventory (not served by any registry): only the members this mod calls.
package net.minecraft.world.entity.player;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A player's 36 slots (0-8 the hotbar), 4 armor slots (feet to head) and the off hand, as one container. */
public class Inventory implements Container {
    public final List<ItemStack> f_35974_ = slots(36); // items
    public final List<ItemStack> f_35975_ = slots(4); // armor
    public final List<ItemStack> f_35976_ = slots(1); // offhand
    public int f_35977_; // selected
    public final Player f_35978_; // player

    public Inventory(Player player) { this.f_35978_ = player; }

    private static List<ItemStack> slots(int n) { return new ArrayList<>(Arrays.asList(filled(n))); }

    private static ItemStack[] filled(int n) {
        ItemStack[] a = new ItemStack[n];
        Arrays.fill(a, ItemStack.f_41583_);
        return a;
    }

    public ItemStack m_36056_() { return f_35974_.get(f_35977_); } // getSelected

    @Override
    public int m_6643_() { return 41; } // getContainerSize

    @Override
    public ItemStack m_8020_(int slot) { // getItem
        if (slot < 36) return f_35974_.get(slot);
        if (slot < 40) return f_35975_.get(slot - 36);
        return slot == 40 ? f_35976_.get(0) : ItemStack.f_41583_;
    }

    @Override
    public void m_6836_(int slot, ItemStack stack) { // setItem
        if (slot < 36) f_35974_.set(slot, stack);
        else if (slot < 40) f_35975_.set(slot - 36, stack);
        else if (slot == 40) f_35976_.set(0, stack);
    }

    /**
     * Puts the stack into the main slots: onto stacks of the same item first, then into empty slots; the stack
     * shrinks by what went in. True when all of it went in (what is left stays in the stack).
     */
    public boolean m_36054_(ItemStack stack) { // add
        if (stack.m_41619_()) return false;
        for (int i = 0; i < 36 && !stack.m_41619_(); i++) {
            ItemStack cur = f_35974_.get(i);
            if (cur.m_41619_() || !ItemStack.m_150942_(cur, stack)) continue;
            int move = Math.min(cur.m_41741_() - cur.m_41613_(), stack.m_41613_());
            if (move > 0) {
                cur.m_41769_(move);
                stack.m_41774_(move);
            }
        }
        for (int i = 0; i < 36 && !stack.m_41619_(); i++) {
            if (!f_35974_.get(i).m_41619_()) continue;
            ItemStack put = stack.m_41777_();
            put.m_41764_(Math.min(stack.m_41613_(), stack.m_41741_()));
            f_35974_.set(i, put);
            stack.m_41774_(put.m_41613_());
        }
        return stack.m_41619_();
    }
}
