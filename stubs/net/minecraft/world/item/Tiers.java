// Stand-in for Minecraft's Tiers (not served by any registry): only the members this mod calls.
package net.minecraft.world.item;

/** Tool materials: how many uses and how much extra attack damage. */
public enum Tiers {
    WOOD(59, 0f), STONE(131, 1f), IRON(250, 2f), DIAMOND(1561, 3f), GOLD(32, 0f), NETHERITE(2031, 4f);

    private final int uses;
    private final float attackDamageBonus;

    Tiers(int uses, float attackDamageBonus) {
        this.uses = uses;
        this.attackDamageBonus = attackDamageBonus;
    }

    public int m_6609_() { return uses; } // getUses

    public float m_6631_() { return attackDamageBonus; } // getAttackDamageBonus
}
