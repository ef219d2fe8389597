// Stand-in for Minecraft's Enchantments (not served by any registry): only the members this mod calls.
package net.minecraft.world.item.enchantment;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public class Enchantments {
    public static final Enchantment f_44965_ = register("protection", 4); // ALL_DAMAGE_PROTECTION
    public static final Enchantment f_44967_ = register("feather_falling", 4); // FALL_PROTECTION
    public static final Enchantment f_44977_ = register("sharpness", 5); // SHARPNESS
    public static final Enchantment f_44981_ = register("fire_aspect", 2); // FIRE_ASPECT
    public static final Enchantment f_44988_ = register("power", 5); // POWER_ARROWS

    private static Enchantment register(String path, int maxLevel) {
        Enchantment e = new Enchantment(maxLevel);
        ForgeRegistries.ENCHANTMENTS.register(new ResourceLocation("minecraft", path), e);
        return e;
    }
}
