package com.example.villagerecruits.special;

import java.util.Locale;

/**
 * Stance a special faction holds toward players.
 */
public enum PlayerStance {
    /** Hostile toward players. */
    HOSTILE,
    /** Neutral toward players (the default). */
    NEUTRAL,
    /** Friendly toward players. */
    FRIENDLY;

    public static PlayerStance parse(String s) {
        if (s == null) return NEUTRAL;
        // Null, blank and unknown text all fall back to NEUTRAL. "enemy" and "ally" are accepted
        // as synonyms.
        return switch (s.trim().toLowerCase(Locale.ROOT)) {
        case "hostile", "enemy" -> HOSTILE;
        case "friendly", "ally" -> FRIENDLY;
        default -> NEUTRAL;
        };
    }
}
