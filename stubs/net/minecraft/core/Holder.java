// Stand-in for Minecraft's Holder (not served by any registry): only the members this mod calls.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

import java.util.Optional;

/** A registry entry: its value and (for registered entries) its key. */
public interface Holder<T> {
    T m_203334_(); // value

    boolean m_203565_(ResourceKey<T> key); // is

    Optional<ResourceKey<T>> m_203543_(); // unwrapKey

    /** A registered entry. */
    final class Reference<T> implements Holder<T> {
        private final ResourceKey<T> key;
        private final T value;

        public Reference(ResourceKey<T> key, T value) {
            this.key = key;
            this.value = value;
        }

        @Override public T m_203334_() { return value; } // value

        @Override public boolean m_203565_(ResourceKey<T> other) { return key == other; } // is (keys are interned)

        @Override public Optional<ResourceKey<T>> m_203543_() { return Optional.of(key); } // unwrapKey

        @Override public String toString() { return "Reference{" + key + "=" + value + "}"; }
    }
}
