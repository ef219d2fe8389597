// Stand-in for Forge's ForgeRegistry (not served by any registry): only the members this mod calls.
package net.minecraftforge.registries;

import net.minecraft.resources.ResourceLocation;

import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * A registry filled by its owners' class initialisers: the first read runs the bootstrap (loading the classes
 * whose static fields register the vanilla and mod objects), as the game does before the world starts.
 */
public class ForgeRegistry<V> implements IForgeRegistry<V> {
    private final String name;
    private final Runnable bootstrap;
    private final ResourceLocation defaultKey;
    private final Map<ResourceLocation, V> byKey = new LinkedHashMap<>();
    private final Map<V, ResourceLocation> keyOf = new IdentityHashMap<>();
    private boolean bootstrapped;

    /** defaultKey: as Forge's defaulted registries, unknown ids read as that entry and unknown values as that id. */
    ForgeRegistry(String name, ResourceLocation defaultKey, Runnable bootstrap) {
        this.name = name;
        this.defaultKey = defaultKey;
        this.bootstrap = bootstrap;
    }

    private void ensureLoaded() {
        synchronized (this) {
            if (bootstrapped) return;
            bootstrapped = true;
        }
        bootstrap.run();
    }

    @Override
    public synchronized void register(ResourceLocation key, V value) {
        if (byKey.containsKey(key)) throw new IllegalStateException("Duplicate " + name + " id " + key);
        byKey.put(key, value);
        keyOf.put(value, key);
    }

    /** Whether the key is registered, without running the bootstrap (used while bootstrapping). */
    synchronized boolean hasKey(ResourceLocation key) { return byKey.containsKey(key); }

    @Override
    public V getValue(ResourceLocation key) {
        ensureLoaded();
        synchronized (this) {
            V value = byKey.get(key);
            return value == null && defaultKey != null ? byKey.get(defaultKey) : value;
        }
    }

    @Override
    public ResourceLocation getKey(V value) {
        ensureLoaded();
        synchronized (this) {
            ResourceLocation key = keyOf.get(value);
            return key == null ? defaultKey : key;
        }
    }

    @Override
    public boolean containsKey(ResourceLocation key) {
        ensureLoaded();
        synchronized (this) { return byKey.containsKey(key); }
    }

    @Override
    public Collection<V> getValues() {
        ensureLoaded();
        synchronized (this) { return Collections.unmodifiableCollection(new java.util.ArrayList<>(byKey.values())); }
    }

    @Override
    public Set<ResourceLocation> getKeys() {
        ensureLoaded();
        synchronized (this) { return Collections.unmodifiableSet(new java.util.LinkedHashSet<>(byKey.keySet())); }
    }

    @Override
    public Iterator<V> iterator() { return getValues().iterator(); }

    @Override
    public String toString() { return "ForgeRegistry[" + name + "]"; }
}
