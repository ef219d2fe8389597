// Stand-in for Minecraft's ShovelItem (not served by any registry): only the members this mod calls.
package net.minecraft.world.item;

/** A shovel. */
public class ShovelItem extends TieredItem {
    public ShovelItem(Tiers tier, float attackDamageModifier, float attackSpeedModifier, Item.Properties properties) {
        super(tier, attackDamageModifier, properties);
    }
}
