package com.example.villagerecruits.special;

import com.example.villagerecruits.faction.VillageFaction;
import com.talhanation.recruits.entities.AbstractRecruitEntity;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EquipmentSlot;

/**
 * Contract for a "special" faction template.
 *
 * A faction that rolls a special type gets thematic recruit equipment (see
 * {@link #equipRangedWeapon} / {@link #equipMeleeWeapon}).
 */
public interface SpecialFactionType {

    /** Stable persistence key of this type. */
    String id();

    /**
     * True when this type can be used. False makes this type invisible to the
     * roller.
     */
    boolean isAvailable();

    /** Candidate display names; one is picked at spawn. */
    List<? extends String> nameCandidates();

    /**
     * Equip a thematic ranged weapon on a freshly spawned recruit.
     *
     * @param tier equipment tier
     * @param log  append a readable trace
     * @return true if a ranged weapon was given
     */
    boolean equipRangedWeapon(ServerLevel level, VillageFaction faction, AbstractRecruitEntity recruit, int tier, StringBuilder log);

    /** Equip a thematic armor piece into {@code slot}; true if one was given. */
    boolean equipArmorPiece(ServerLevel level, VillageFaction faction, AbstractRecruitEntity recruit, EquipmentSlot slot, int tier, StringBuilder log);

    /** Default: no melee weapon. */
    default boolean equipMeleeWeapon(ServerLevel level, VillageFaction faction, AbstractRecruitEntity recruit, int tier, StringBuilder log) {
        // false tells the caller no melee weapon was given.
        return false;
    }

    /**
     * Banner pattern for this type. Default null = no banner.
     */
    default CompoundTag banner(ServerLevel level, byte unitColor) {
        return null;
    }

    /**
     * Text color for this type's units. Default null = no color.
     */
    default ChatFormatting teamColor() {
        return null;
    }

    /**
     * Unit dye color byte for this type. Default null = no override.
     */
    default Byte unitColor() {
        // Boxed, so null (no override) stays distinct from a color byte of 0.
        return null;
    }

    /**
     * This type's cost multiplier for actions paid with faction resources.
     * Null (default) = fall back to the global
     * {@code VRConfig.COMMON.SPECIAL_FACTION_COST_MULTIPLIER}.
     */
    default Double costMultiplier() {
        // Null and 1.0 differ: 1.0 keeps costs unchanged regardless of the global setting, while
        // null uses the global multiplier.
        return null;
    }

    /** Random roll weight when several types compete (default 1). */
    default int weight() {
        // A weight of 0 or below keeps the type out of the weighted pick, unless every type has
        // weight 0 and the pick becomes uniform.
        return 1;
    }

    // ---- Diplomacy (stance toward other factions + players) ----
    // Each special declares its own stance toward other factions (by their
    // special-type id, "normal" for plain village factions) and toward players.

    /**
     * Stance this type wishes to hold toward a faction whose special-type id is
     * {@code otherTypeId} ("normal" for a plain village faction).
     * {@link FactionStance#UNSET} (default) = no opinion.
     */
    default FactionStance stanceToward(String otherTypeId) {
        // ENEMY from either side overrides the other side's ALLY. If both sides return UNSET, the
        // relation is left as it is.
        return FactionStance.UNSET;
    }

    /**
     * Continuous attitude in [-1, +1] toward a faction with special-type
     * {@code otherTypeId}: -1 = as hostile as allowed, +1 = as friendly as allowed.
     * The two specials' biases about each other are combined by
     * {@code FactionRelations.bias}. Default 0 = no opinion.
     */
    default double biasToward(String otherTypeId) {
        // Values are summed with the other side's bias and then clamped. A side at +1 and a side
        // at -1 give 0.
        return 0.0;
    }

    /**
     * Stance this type holds toward players. Default {@link PlayerStance#NEUTRAL}.
     */
    default PlayerStance playerStance() {
        // Matches the fallback of PlayerStance.parse.
        return PlayerStance.NEUTRAL;
    }

    /**
     * Re-add ammo to the weapon a recruit already carries.
     */
    void refillAmmo(AbstractRecruitEntity recruit);
}
