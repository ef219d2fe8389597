// Stand-in for Minecraft's ArmorItem (not served by any registry): only the members this mod calls.
package net.minecraft.world.item;

import net.minecraft.world.entity.EquipmentSlot;

/** A piece of armor worn in one slot; it adds its defense and toughness to the wearer's armor. */
public class ArmorItem extends Item {
    public enum Type {
        HELMET(EquipmentSlot.HEAD, 3), CHESTPLATE(EquipmentSlot.CHEST, 2), LEGGINGS(EquipmentSlot.LEGS, 1), BOOTS(EquipmentSlot.FEET, 0);

        private final EquipmentSlot slot;
        final int index;

        Type(EquipmentSlot slot, int index) {
            this.slot = slot;
            this.index = index;
        }

        public EquipmentSlot getSlot() { return slot; }
    }

    private final Type type;
    private final int defense;
    private final float toughness;

    /**
     * The material's knockback resistance is dropped here; Minecraft's adds it to the wearer too.
     */
    public ArmorItem(ArmorMaterials material, Type type, Item.Properties properties) {
        super(properties.m_41503_(material.durability(type)));
        this.type = type;
        this.defense = material.defense(type);
        this.toughness = material.toughness();
    }

    public Type getType() { return type; }

    public EquipmentSlot m_40402_() { return type.getSlot(); } // getEquipmentSlot

    public int m_40404_() { return defense; } // getDefense

    public float m_40405_() { return toughness; } // getToughness
}
