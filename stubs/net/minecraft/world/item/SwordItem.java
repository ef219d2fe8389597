// Stand-in for Minecraft's SwordItem (not served by any registry): only the members this mod calls.
package net.minecraft.world.item;

/** A sword. */
public class SwordItem extends TieredItem {
    public SwordItem(Tiers tier, int attackDamageModifier, float attackSpeedModifier, Item.Properties properties) {
        super(tier, attackDamageModifier, properties);
    }
}
