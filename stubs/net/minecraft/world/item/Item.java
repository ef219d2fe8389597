// Stand-in for Minecraft's Item (not served by any registry): only the members this mod calls.
package net.minecraft.world.item;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.ForgeRegistries;

/** A kind of item: how many stack, how much wear it takes; its id is its key in ForgeRegistries.ITEMS. */
public class Item {
    private final int maxStackSize;
    private final int maxDamage;

    public Item(Item.Properties properties) {
        this.maxStackSize = properties.maxStackSize;
        this.maxDamage = properties.maxDamage;
    }

    public int m_41459_() { return maxStackSize; } // getMaxStackSize

    public int m_41462_() { return maxDamage; } // getMaxDamage

    public boolean m_41465_() { return maxDamage > 0; } // canBeDepleted

    /** Attack damage a holder deals on top of its own (weapons and tools). */
    public float attackDamageBonus() { return 0f; }

    public Component m_7626_(ItemStack stack) { // getName
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(this);
        return Component.m_237113_(id == null ? "Unknown Item" : titleCase(id.m_135815_()));
    }

    public static Item m_41439_(Block block) { return BlockItem.BY_BLOCK.getOrDefault(block, Items.f_41852_); } // byBlock

    /** "iron_sword" → "Iron Sword", as the English names read. */
    public static String titleCase(String path) {
        StringBuilder sb = new StringBuilder();
        for (String w : path.split("_")) {
            if (w.isEmpty()) continue;
            if (sb.length() > 0) sb.append(' ');
            sb.append(Character.toUpperCase(w.charAt(0))).append(w.substring(1));
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(this);
        return id == null ? super.toString() : id.m_135815_();
    }

    public static class Properties {
        int maxStackSize = 64;
        int maxDamage;

        public Properties m_41487_(int size) { maxStackSize = size; return this; } // stacksTo

        public Properties m_41503_(int damage) { maxDamage = damage; maxStackSize = 1; return this; } // durability
    }
}
