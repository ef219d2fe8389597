// Stand-in for Minecraft's Attributes (not served by any registry): only the members this mod calls.
package net.minecraft.world.entity.ai.attributes;

public class Attributes {
    public static final Attribute f_22276_ = new Attribute("attribute.name.generic.max_health", 20, 1, 1024); // MAX_HEALTH
    public static final Attribute f_22277_ = new Attribute("attribute.name.generic.follow_range", 32, 0, 2048); // FOLLOW_RANGE
    public static final Attribute f_22278_ = new Attribute("attribute.name.generic.knockback_resistance", 0, 0, 1); // KNOCKBACK_RESISTANCE
    public static final Attribute f_22279_ = new Attribute("attribute.name.generic.movement_speed", 0.7, 0, 1024); // MOVEMENT_SPEED
    public static final Attribute f_22281_ = new Attribute("attribute.name.generic.attack_damage", 2, 0, 2048); // ATTACK_DAMAGE
    public static final Attribute f_22283_ = new Attribute("attribute.name.generic.attack_speed", 4, 0, 1024); // ATTACK_SPEED
    public static final Attribute f_22284_ = new Attribute("attribute.name.generic.armor", 0, 0, 30); // ARMOR
    public static final Attribute f_22285_ = new Attribute("attribute.name.generic.armor_toughness", 0, 0, 20); // ARMOR_TOUGHNESS
}
