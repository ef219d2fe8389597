// Stand-in for Minecraft's MobEffects (not served by any registry): only the members this mod calls.
package net.minecraft.world.effect;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

/** The effects the mod gives; LivingEntity applies regeneration (heals) and resistance (less damage). */
public class MobEffects {
    public static final MobEffect f_19600_ = register("strength"); // DAMAGE_BOOST
    public static final MobEffect f_19605_ = register("regeneration"); // REGENERATION
    public static final MobEffect f_19606_ = register("resistance"); // DAMAGE_RESISTANCE
    public static final MobEffect f_19607_ = register("fire_resistance"); // FIRE_RESISTANCE

    private static MobEffect register(String path) {
        MobEffect effect = new MobEffect(true);
        ForgeRegistries.MOB_EFFECTS.register(new ResourceLocation("minecraft", path), effect);
        return effect;
    }
}
