// Stand-in for Minecraft's Enchantment (not served by any registry): only the members this mod calls.
package net.minecraft.world.item.enchantment;

/** An enchantment kind; its id is its key in ForgeRegistries.ENCHANTMENTS. */
public class Enchantment {
    private final int maxLevel;

    public Enchantment(int maxLevel) { this.maxLevel = maxLevel; }

    public int m_6586_() { return maxLevel; } // getMaxLevel
}
