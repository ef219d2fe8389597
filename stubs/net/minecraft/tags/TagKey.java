// Stand-in for Minecraft's TagKey (not served by any registry): only the members this mod calls.
package net.minecraft.tags;

import net.minecraft.resources.ResourceLocation;

/** A named tag of one registry ("block", "fluid"); which entries carry it is declared with the entries (Blocks, Fluids). */
public record TagKey<T>(String registry, ResourceLocation location) {
    public static <T> TagKey<T> create(String registry, ResourceLocation location) { return new TagKey<>(registry, location); }

    @Override public String toString() { return "TagKey[" + registry + " / " + location + "]"; }
}
