package com.example.villagerecruits.structures.production;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Registry of the production structure pool: each subtype's built-in structure key plus any datapack
 * alternates, with optional work-area declarations per key.
 */
public final class ProductionStructurePool {
    private ProductionStructurePool() {
    }

    /**
     * EnumMap isn't thread-safe and is only touched inside the synchronized methods. BY_KEY and
     * AREA are concurrent, so subtypeOf and areaOf read them without the lock.
     */
    private static final Map<ProductionSubtype, List<String>> DATAPACK = new EnumMap<>(ProductionSubtype.class);
    private static final Map<String, ProductionSubtype> BY_KEY = new ConcurrentHashMap<>();
    private static final Map<String, int[]> AREA = new ConcurrentHashMap<>();

    static {
        // This seeds BY_KEY with the built-in keys, so subtypeOf works before any datapack is
        // loaded.
        clearDatapack();
    }

    /** Forgets datapack alternates and areas; the built-in keys are mapped again from the subtypes. */
    public static synchronized void clearDatapack() {
        DATAPACK.clear();
        BY_KEY.clear();
        AREA.clear();
        for (ProductionSubtype s : ProductionSubtype.values()) BY_KEY.put(s.structureKey, s);
    }

    /** Adds a datapack alternate for a subtype; the built-in key is implicit and always first. */
    public static synchronized void register(ProductionSubtype sub, String key, int[] area) {
        // Since the built-in key is never registered here, areaOf always returns null for it.
        if (sub == null || key == null || key.isEmpty() || key.equals(sub.structureKey)) return;
        // Registering a key twice lists it twice and gives it a larger share in pick. A key
        // registered for two subtypes stays in both lists, but BY_KEY keeps the later subtype.
        DATAPACK.computeIfAbsent(sub, s -> new ArrayList<>()).add(key);
        BY_KEY.put(key, sub);
        // Areas of any other length are dropped. A later registration without an area keeps the
        // earlier one.
        if (area != null && area.length == 6) AREA.put(key, area);
    }

    /** The build pool for a role: the built-in first, then datapack alternates. */
    public static synchronized List<String> keysFor(ProductionSubtype sub) {
        // Each call returns a fresh list, which callers may modify.
        List<String> out = new ArrayList<>();
        if (sub == null) return out;
        out.add(sub.structureKey);
        List<String> extra = DATAPACK.get(sub);
        if (extra != null) out.addAll(extra);
        return out;
    }

    /** Deterministic pick from the pool: t is clamped to [0,1). */
    public static String pick(ProductionSubtype sub, double t) {
        List<String> keys = keysFor(sub);
        // This is reached only for a null subtype; otherwise the built-in key is always in the
        // list.
        if (keys.isEmpty()) return sub == null ? null : sub.structureKey;
        // With three keys, t=0.5 gives index 1 and t=1.0 gives 2.999997, so index 2. NaN survives
        // both clamps and casts to 0, which picks the built-in key.
        int i = (int) (Math.max(0.0, Math.min(0.999999, t)) * keys.size());
        return keys.get(Math.min(i, keys.size() - 1));
    }

    /** Which production subtype a key belongs to (built-in or datapack), or null if not a production structure. */
    public static ProductionSubtype subtypeOf(String key) {
        return key == null ? null : BY_KEY.get(key);
    }

    /** Corners of the worker work-area box in structure cell coordinates; null = none declared. */
    public static int[] areaOf(String key) {
        return key == null ? null : AREA.get(key);
    }

    public static boolean isProduction(String key) {
        return subtypeOf(key) != null;
    }
}
