// Stand-in for Minecraft's ChestBlockEntity (not served by any registry): only the members this mod calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

import java.util.Arrays;

/** A chest's 27 slots (each half of a double chest keeps its own 27). */
public class ChestBlockEntity extends BlockEntity implements Container {
    private final ItemStack[] items = new ItemStack[27];

    public ChestBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state);
        Arrays.fill(items, ItemStack.f_41583_);
    }

    @Override public int m_6643_() { return items.length; } // getContainerSize

    @Override public ItemStack m_8020_(int slot) { return slot >= 0 && slot < items.length ? items[slot] : ItemStack.f_41583_; } // getItem

    @Override public void m_6836_(int slot, ItemStack stack) { // setItem
        if (slot < 0 || slot >= items.length) return;
        items[slot] = stack;
        if (!stack.m_41619_() && stack.m_41613_() > stack.m_41741_()) stack.m_41764_(stack.m_41741_());
    }

    /** Items as Minecraft writes them: "Items" list of stacks with a "Slot" byte. */
    @Override
    public void load(CompoundTag tag) {
        Arrays.fill(items, ItemStack.f_41583_);
        ListTag list = tag.m_128437_("Items", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag t = list.m_128728_(i);
            int slot = t.m_128451_("Slot");
            if (slot >= 0 && slot < items.length) items[slot] = ItemStack.m_41712_(t);
        }
    }

    @Override
    public void saveAdditional(CompoundTag tag) {
        ListTag list = new ListTag();
        for (int i = 0; i < items.length; i++) {
            if (items[i].m_41619_()) continue;
            CompoundTag t = new CompoundTag();
            t.m_128405_("Slot", i);
            items[i].m_41739_(t);
            list.add(t);
        }
        tag.m_128365_("Items", list);
    }
}
