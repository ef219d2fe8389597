package com.example.villagerecruits.special;

import com.example.villagerecruits.special.datapack.DatapackFactionLoader;
import com.example.villagerecruits.special.warium.WariumSpecialType;

import java.util.ArrayList;
import java.util.List;

/**
 * Central registry of {@link SpecialFactionType}s.
 *
 * Two kinds are gathered:
 * <ul>
 * <li><b>Java-registered</b> — built-in types hard-wired in code (the
 * {@code JAVA} list below, e.g. {@link WariumSpecialType}).</li>
 * <li><b>Datapack-defined</b> — types supplied by
 * {@link DatapackFactionLoader}.</li>
 * </ul>
 *
 * {@link #all()} / {@link #available()} combine both; {@link #byId} resolves
 * either kind.
 */
public final class SpecialFactionRegistry {

    private SpecialFactionRegistry() {}

    /** Java-registered built-in types. */
    private static final List<SpecialFactionType> JAVA = List.of(new WariumSpecialType());

    /** All registered types (Java built-ins + datapack-loaded). */
    public static List<SpecialFactionType> all() {
        // Rebuilt on every call, so loader changes show up on the next call, and callers may
        // modify the list. Java types come first, then datapack types.
        List<SpecialFactionType> out = new ArrayList<>(JAVA);
        out.addAll(DatapackFactionLoader.loaded());
        return out;
    }

    /** Types that report themselves available. */
    public static List<SpecialFactionType> available() {
        List<SpecialFactionType> out = new ArrayList<>();
        // Keeps registry order, which is the order pickWeighted walks.
        for (SpecialFactionType t : all()) if (t.isAvailable()) out.add(t);
        return out;
    }

    /**
     * Resolve a type id back to its (available) type, or null if
     * unknown/unavailable.
     * Works for both Java-registered and datapack-loaded ids.
     */
    public static SpecialFactionType byId(String id) {
        if (id == null) return null;
        for (SpecialFactionType t : all()) {
            // The first type with this id decides the result. A datapack type sharing a built-in
            // id is shadowed, and if the first match is unavailable the result is null even when a
            // later match is available.
            if (t.id().equals(id)) return t.isAvailable() ? t : null;
        }
        return null;
    }
}
