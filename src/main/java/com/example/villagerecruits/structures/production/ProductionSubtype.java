/*
 * Lists the production building kinds, each pairing an optional hauled resource family with the
 * structure key to build. metaSubtype and parse convert to and from a lowercase persisted id.
 * forStructureKey hands the reverse lookup to ProductionStructurePool, and pick maps a roll onto
 * fixed cumulative shares.
 */
package com.example.villagerecruits.structures.production;

import com.example.villagerecruits.economy.materials.ResourceFamily;

import java.util.Locale;

/**
 * One production façade per subtype.
 */
public enum ProductionSubtype {
    LUMBER (ResourceFamily.WOOD,  "vr_production:lumber_camp"),
    MINE   (ResourceFamily.STONE, "vr_production:mine_entrance"),
    WOOL   (ResourceFamily.WOOL,  "vr_production:sheep_pen"),
    FARM   (null,                 "vr_production:wheat_farm"),
    COW    (null,                 "vr_production:cow_pen"),
    FORGE  (null,                 "vr_production:forge");

    public final ResourceFamily family;     // hauled-resource family it supplies (null = none)
    public final String structureKey;       // the structure to build

    ProductionSubtype(ResourceFamily family, String structureKey) {
        this.family = family;
        this.structureKey = structureKey;
    }

    /** Stable, persisted string id. */
    public String metaSubtype() {
        return name().toLowerCase(Locale.ROOT);
    }

    public static ProductionSubtype parse(String s) {
        if (s == null) return null;
        try {
            // Trimming and upper-casing let parse read back metaSubtype output in any case, so "
            // mine " gives MINE; unknown names give null instead of an exception.
            return ProductionSubtype.valueOf(s.trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static ProductionSubtype forStructureKey(String key) {
        return ProductionStructurePool.subtypeOf(key);
    }

    /** Picks a subtype for a value in {@code [0,1)} by fixed shares. */
    public static ProductionSubtype pick(double t) {
        // Thresholds are cumulative, giving shares of 30% LUMBER, 25% MINE, 15% FARM, 15% COW, 8%
        // WOOL and 7% FORGE. For example, t = 0.60 passes 0.30 and 0.55 and returns FARM. Negative
        // input gives LUMBER, and anything at or above 0.93 gives FORGE.
        if (t < 0.30) return LUMBER;
        if (t < 0.55) return MINE;
        if (t < 0.70) return FARM;
        if (t < 0.85) return COW;
        if (t < 0.93) return WOOL;
        return FORGE;
    }
}
