package com.example.villagerecruits.special;

import com.talhanation.recruits.world.RecruitsDiplomacyManager;

import java.util.Locale;

/** Diplomatic stance a special faction wishes to hold toward a specific other
 * faction. */
public enum FactionStance {
    /** No opinion — leave the relation untouched. */
    UNSET,
    /** Declared war. */
    ENEMY,
    /** Declared neutral. */
    NEUTRAL,
    /** Declared ally. */
    ALLY;

    /** Diplomacy status to apply for this stance, or {@code null} to leave it
     * untouched. */
    public RecruitsDiplomacyManager.DiplomacyStatus toDiplomacy() {
        // UNSET maps to null, which callers read as "skip, keep the existing relation".
        return switch (this) {
        case ENEMY -> RecruitsDiplomacyManager.DiplomacyStatus.ENEMY;
        case NEUTRAL -> RecruitsDiplomacyManager.DiplomacyStatus.NEUTRAL;
        case ALLY -> RecruitsDiplomacyManager.DiplomacyStatus.ALLY;
        case UNSET -> null;
        };
    }

    public static FactionStance parse(String s) {
        if (s == null) return UNSET;
        // Matching trims and ignores case, so " WAR " gives ENEMY. Null, blank or unrecognised
        // text gives UNSET, so a misspelling silently means no opinion.
        return switch (s.trim().toLowerCase(Locale.ROOT)) {
        case "enemy", "war", "hostile" -> ENEMY;
        case "neutral" -> NEUTRAL;
        case "ally", "allied", "friendly" -> ALLY;
        default -> UNSET;
        };
    }
}
