// Stand-in for Minecraft's ArmorMaterials (not served by any registry): only the members this mod calls.
package net.minecraft.world.item;

/** Armor materials: wear multiplier, defense per piece (boots, leggings, chestplate, helmet) and toughness. */
public enum ArmorMaterials {
    LEATHER(5, new int[]{1, 2, 3, 1}, 0f), CHAIN(15, new int[]{1, 4, 5, 2}, 0f), IRON(15, new int[]{2, 5, 6, 2}, 0f),
    GOLD(7, new int[]{1, 3, 5, 2}, 0f), DIAMOND(33, new int[]{3, 6, 8, 3}, 2f), NETHERITE(37, new int[]{3, 6, 8, 3}, 3f);

    private static final int[] BASE_DURABILITY = {13, 15, 16, 11}; // boots, leggings, chestplate, helmet
    private final int durabilityMultiplier;
    private final int[] defense;
    private final float toughness;

    ArmorMaterials(int durabilityMultiplier, int[] defense, float toughness) {
        this.durabilityMultiplier = durabilityMultiplier;
        this.defense = defense;
        this.toughness = toughness;
    }

    int durability(ArmorItem.Type type) { return BASE_DURABILITY[type.index] * durabilityMultiplier; }

    int defense(ArmorItem.Type type) { return defense[type.index]; }

    float toughness() { return toughness; }
}
