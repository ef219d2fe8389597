// Stand-in for Minecraft's HolderGetter (not served by any registry): only the members this mod calls.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

import java.util.Optional;

/** Looks registry entries up by key (what NbtUtils reads block names through). */
public interface HolderGetter<T> {
    Optional<Holder.Reference<T>> m_254902_(ResourceKey<T> key); // get
}
