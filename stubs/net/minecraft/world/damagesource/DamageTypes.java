// Stand-in for Minecraft's DamageTypes (not served by any registry): only the members this mod calls.
package net.minecraft.world.damagesource;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** The keys of the vanilla damage types. */
public final class DamageTypes {
    private DamageTypes() {}

    public static final ResourceKey<DamageType> f_268612_ = ResourceKey.m_135785_( // IN_WALL
            ResourceKey.createRegistryKey(new ResourceLocation("minecraft", "damage_type")), new ResourceLocation("minecraft", "in_wall"));
}
