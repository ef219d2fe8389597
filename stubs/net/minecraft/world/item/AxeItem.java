// Stand-in for Minecraft's AxeItem (not served by any registry): only the members this mod calls.
package net.minecraft.world.item;

/** An axe. */
public class AxeItem extends TieredItem {
    public AxeItem(Tiers tier, float attackDamageModifier, float attackSpeedModifier, Item.Properties properties) {
        super(tier, attackDamageModifier, properties);
    }
}
