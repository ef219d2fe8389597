// Stand-in for Minecraft's HolderLookup (not served by any registry): only the members this mod calls.
package net.minecraft.core;

public interface HolderLookup<T> extends HolderGetter<T> {
}
