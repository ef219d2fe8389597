package com.example.villagerecruits.special;

import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;
import com.example.villagerecruits.structures.workers.PlayerBuildConsent;
import com.talhanation.recruits.FactionEvents;
import com.talhanation.recruits.world.RecruitsDiplomacyManager;

import net.minecraft.server.level.ServerLevel;

/**
 * Derives a brand-new faction's diplomatic stances toward every existing faction
 * from the two sides' {@link SpecialFactionType#stanceToward} declarations, and
 * applies them through Recruits' {@link RecruitsDiplomacyManager}.
 *
 * <p>Each special faction declares a stance toward other types via
 * {@link SpecialFactionType#stanceToward}. The pair-wise stance is resolved as: an
 * <b>enemy</b> declaration wins, else an <b>ally</b>, else a <b>neutral</b>;
 * if <b>neither</b> faction is special the pair is left untouched.
 * </p>
 */
public final class FactionRelations {

    /**
     * Helper class only; all entry points are static.
     */
    private FactionRelations() {}

    // Stance lives on SpecialFactionType.stanceToward (declared by each special);
    // this class only reads types and resolves declarations — no hard-coded id
    // matrix.

    /** Special-type id of a faction, or {@code "normal"} for a non-special one. */
    public static String typeIdOf(String factionId) {
        // A faction that is unknown or has no special type maps to "normal", the key that
        // stanceToward and biasToward receive for plain factions. A faction whose specialType is
        // set keeps that id here even when the type is unavailable.
        VillageFaction f = VillageFactionManager.getFaction(factionId);
        return (f != null && f.specialType != null) ? f.specialType : "normal";
    }

    /** Initial stance between two factions: enemy wins, else ally, else
     * neutral;
     * {@link FactionStance#UNSET} when neither side is special or neither side
     * declared anything. */
    public static FactionStance initialStance(String aId, String bId) {
        SpecialFactionType ta = typeOf(aId);
        SpecialFactionType tb = typeOf(bId);
        // The result is symmetric: swapping aId and bId gives the same stance, because each
        // precedence check looks at both sides.
        if (ta == null && tb == null) return FactionStance.UNSET; // two non-specials
        FactionStance sa = ta == null ? FactionStance.UNSET : ta.stanceToward(typeIdOf(bId));
        FactionStance sb = tb == null ? FactionStance.UNSET : tb.stanceToward(typeIdOf(aId));
        // For example, a declares ALLY and b declares ENEMY, so the pair becomes ENEMY.
        if (sa == FactionStance.ENEMY || sb == FactionStance.ENEMY) return FactionStance.ENEMY; // war wins
        if (sa == FactionStance.ALLY || sb == FactionStance.ALLY) return FactionStance.ALLY;   // then ally
        if (sa == FactionStance.NEUTRAL || sb == FactionStance.NEUTRAL) return FactionStance.NEUTRAL; // then neutral
        return FactionStance.UNSET; // both declared UNSET
    }

    /** Combined attitude bias: each special's view of the other, clamped to ±1. */
    public static double bias(String aId, String bId) {
        SpecialFactionType ta = typeOf(aId);
        SpecialFactionType tb = typeOf(bId);
        if (ta == null && tb == null) return 0.0;
        double v = 0.0;
        if (ta != null) v += ta.biasToward(typeIdOf(bId));
        if (tb != null) v += tb.biasToward(typeIdOf(aId));
        // For example, biases of 0.8 and 0.6 sum to 1.4 and clamp to 1.0. A non-special side adds
        // 0.
        return Math.max(-1.0, Math.min(1.0, v));
    }

    /**
     * Seed stances for a freshly spawned faction against every other existing faction
     * and apply them in both directions. Only writes non-UNSET stances.
     */
    public static void applyInitialRelations(ServerLevel level, String newFactionId) {
        RecruitsDiplomacyManager diplo = FactionEvents.recruitsDiplomacyManager;
        // Without Recruits' diplomacy manager nothing is seeded, and nothing is retried here.
        if (diplo == null || level == null || newFactionId == null) return;
        for (VillageFaction other : VillageFactionManager.getAllFactions()) {
            if (other == null || other.id.equals(newFactionId)) continue;
            FactionStance stance = initialStance(newFactionId, other.id);
            RecruitsDiplomacyManager.DiplomacyStatus status = stance.toDiplomacy();
            if (status == null) continue; // UNSET: leave the existing relation alone
            // The player faction is exempt from ally seeding; enemy and neutral seeds
            // still apply.
            if (status == RecruitsDiplomacyManager.DiplomacyStatus.ALLY
                    && PlayerBuildConsent.isPlayerFaction(other.id)) continue;
            // Both directions are written with the same status, so the relation stays symmetric.
            diplo.setRelation(newFactionId, other.id, status, level);
            diplo.setRelation(other.id, newFactionId, status, level);
        }
    }

    private static SpecialFactionType typeOf(String factionId) {
        // Returns null for a missing faction, a non-special one, or one whose type is unknown or
        // unavailable. Such a faction then counts as non-special for stance and bias.
        return SpecialFactionManager.typeOf(VillageFactionManager.getFaction(factionId));
    }

}
