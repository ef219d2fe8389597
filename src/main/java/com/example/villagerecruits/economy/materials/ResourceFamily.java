package com.example.villagerecruits.economy.materials;

import java.util.Locale;

/** The construction material families a village stocks. */
public enum ResourceFamily {
    WOOD, STONE, SAND, WOOL;

    /** The family named {@code key} ("wood", "WOOD"...), or null when the key is no family. */
    public static ResourceFamily parse(String key) {
        if (key == null) return null;
        try {
            return valueOf(key.trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException notAFamily) {
            return null;
        }
    }
}
