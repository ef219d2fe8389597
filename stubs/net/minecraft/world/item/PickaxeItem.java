// Stand-in for Minecraft's PickaxeItem (not served by any registry): only the members this mod calls.
package net.minecraft.world.item;

/** A pickaxe: what miners dig with. */
public class PickaxeItem extends TieredItem {
    public PickaxeItem(Tiers tier, int attackDamageModifier, float attackSpeedModifier, Item.Properties properties) {
        super(tier, attackDamageModifier, properties);
    }
}
