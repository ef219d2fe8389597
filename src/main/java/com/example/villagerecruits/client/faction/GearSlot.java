package com.example.villagerecruits.client.faction;

import java.util.List;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * The six equipment slots, each with its label, its hint and the {@link FactionDraft.GearDraft}
 * list of the draft it writes to.
 */
@OnlyIn(Dist.CLIENT)
public enum GearSlot {

    MELEE("Melee weapon", "Swords and axes. Every soldier who fights up close."),
    RANGED("Ranged weapon", "Bows, crossbows, guns. ONLY archers and crossbowmen get these."),
    HEAD("Helmet", "Head armour."),
    CHEST("Chestplate", "Body armour."),
    LEGS("Leggings", "Leg armour."),
    FEET("Boots", "Foot armour.");

    private final String label;
    private final String hint;

    GearSlot(String label, String hint) {
        this.label = label;
        this.hint = hint;
    }

    public String label() {
        return label;
    }

    /** A short description of what belongs in this slot. */
    public String hint() {
        return hint;
    }

    /**
     * Returns the draft's own field, so adding to or removing from the list changes the draft;
     * GearEntryScreen and GearListScreen rely on that.
     */
    public List<FactionDraft.GearDraft> listIn(FactionDraft draft) {
        return switch (this) {
            case MELEE -> draft.melee;
            case RANGED -> draft.ranged;
            case HEAD -> draft.head;
            case CHEST -> draft.chest;
            case LEGS -> draft.legs;
            case FEET -> draft.feet;
        };
    }

    /** Only the ranged slot takes an ammo item. */
    public boolean usesAmmo() {
        // GearEntryScreen offers and draws the ammo controls only when this is true.
        return this == RANGED;
    }
}
