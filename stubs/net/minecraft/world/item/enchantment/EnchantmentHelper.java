// Stand-in for Minecraft's EnchantmentHelper (not served by any registry): only the members this mod calls.
package net.minecraft.world.item.enchantment;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

import java.util.LinkedHashMap;
import java.util.Map;

/** A stack's "Enchantments" list read and written as a map, one level per enchantment. */
public class EnchantmentHelper {
    public static Map<Enchantment, Integer> m_44831_(ItemStack stack) { // getEnchantments
        Map<Enchantment, Integer> out = new LinkedHashMap<>();
        CompoundTag tag = stack.m_41783_();
        // Minecraft reads an enchanted book's StoredEnchantments instead, but this stub always
        // reads Enchantments.
        ListTag list = tag == null ? new ListTag() : tag.m_128437_("Enchantments", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            Enchantment e = ForgeRegistries.ENCHANTMENTS.getValue(new ResourceLocation(list.m_128728_(i).m_128461_("id")));
            if (e != null) out.put(e, list.m_128728_(i).m_128451_("lvl"));
        }
        return out;
    }

    public static void m_44865_(Map<Enchantment, Integer> enchantments, ItemStack stack) { // setEnchantments
        if (stack.m_41783_() != null) stack.m_41783_().m_128473_("Enchantments");
        for (Map.Entry<Enchantment, Integer> e : enchantments.entrySet()) stack.m_41663_(e.getKey(), e.getValue());
    }
}
