// Stand-in for Minecraft's ResourceKey (not served by any registry): only the members this mod calls.
package net.minecraft.resources;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ResourceKey<T> {
    // Interned as in Minecraft, so the mod's == comparisons (dimension == Level.OVERWORLD) hold.
    private static final Map<String, ResourceKey<?>> VALUES = new ConcurrentHashMap<>();

    private final ResourceLocation registryName, location;

    private ResourceKey(ResourceLocation registryName, ResourceLocation location) {
        this.registryName = registryName;
        this.location = location;
    }

    /** For the stand-ins that declare keys (Level.OVERWORLD, Biomes, PoiTypes...). */
    @SuppressWarnings("unchecked")
    public static <T> ResourceKey<T> m_135785_(ResourceKey<?> registry, ResourceLocation location) { // create
        ResourceLocation reg = registry.location;
        return (ResourceKey<T>) VALUES.computeIfAbsent(reg + " / " + location, k -> new ResourceKey<>(reg, location));
    }

    /** The key naming a registry itself (minecraft:root / its id), as Minecraft's createRegistryKey. */
    @SuppressWarnings("unchecked")
    public static <T> ResourceKey<T> createRegistryKey(ResourceLocation registry) {
        ResourceLocation root = new ResourceLocation("minecraft", "root");
        return (ResourceKey<T>) VALUES.computeIfAbsent(root + " / " + registry, k -> new ResourceKey<>(root, registry));
    }

    public ResourceLocation m_135782_() { return location; } // location

    @Override public String toString() { return "ResourceKey[" + registryName + " / " + location + "]"; }
}
