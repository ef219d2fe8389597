// Stand-in for Minecraft's ParticleTypes (not served by any registry): only the members this mod calls.
package net.minecraft.core.particles;

import net.minecraft.resources.ResourceLocation;

public class ParticleTypes {
    public static final SimpleParticleType f_123748_ = register("happy_villager"); // HAPPY_VILLAGER
    public static final SimpleParticleType f_123810_ = register("end_rod");        // END_ROD

    private static SimpleParticleType register(String path) {
        return new SimpleParticleType(ResourceLocation.fromNamespaceAndPath("minecraft", path));
    }
}
