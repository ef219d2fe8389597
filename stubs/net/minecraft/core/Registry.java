// Stand-in for Minecraft's Registry (not served by any registry): only the members this mod calls.
package net.minecraft.core;

/** A registry, named by the keys in Registries. */
public interface Registry<T> {
}
