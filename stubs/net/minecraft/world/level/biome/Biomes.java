// Stand-in for Minecraft's Biomes (not served by any registry): only the members this mod calls.
package net.minecraft.world.level.biome;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class Biomes {
    private Biomes() {}

    public static final ResourceKey<Biome> PLAINS = create("plains");
    public static final ResourceKey<Biome> f_48203_ = create("desert"); // DESERT
    public static final ResourceKey<Biome> f_48159_ = create("badlands"); // BADLANDS

    private static ResourceKey<Biome> create(String id) {
        return ResourceKey.m_135785_(ResourceKey.createRegistryKey(new ResourceLocation("minecraft", "worldgen/biome")), new ResourceLocation("minecraft", id));
    }
}
