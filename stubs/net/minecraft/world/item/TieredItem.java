// Stand-in for Minecraft's TieredItem (not served by any registry): only the members this mod calls.
package net.minecraft.world.item;

/** A tool or weapon of a tier: wears out after the tier's uses and hits harder by its damage. */
public class TieredItem extends Item {
    private final Tiers tier;
    private final float attackDamage;

    protected TieredItem(Tiers tier, float attackDamageModifier, Item.Properties properties) {
        super(properties.m_41503_(tier.m_6609_()));
        this.tier = tier;
        this.attackDamage = attackDamageModifier + tier.m_6631_();
    }

    public Tiers m_43314_() { return tier; } // getTier

    @Override
    public float attackDamageBonus() { return attackDamage; }
}
