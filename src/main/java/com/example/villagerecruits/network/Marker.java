package com.example.villagerecruits.network;

import net.minecraft.core.BlockPos;

/** One faction marker sent to the client map. */
public class Marker {

    /*
     * Relation of the marker's faction to the player receiving it.
     */
    /** The receiving player's own faction. */
    public static final byte REL_OWN = 0;
    /** Enemy. */
    public static final byte REL_ENEMY = 1;
    /** Neutral. */
    public static final byte REL_NEUTRAL = 2;
    /** Allied. */
    public static final byte REL_ALLY = 3;

    /**
     * Wire order in S2CMarkerData: center, factionId, recruitCount, relation, capital.
     */
    public final BlockPos center;
    public final String factionId;
    public final int recruitCount;
    /**
     * Holds one of the REL_ values, 0 to 3, and goes over the wire as a single byte.
     */
    public final byte relation;
    /** Whether this marker is a capital. */
    public final boolean capital;

    public Marker(BlockPos center, String factionId, int recruitCount, byte relation) {
        // This form always builds a non-capital marker.
        this(center, factionId, recruitCount, relation, false);
    }

    public Marker(BlockPos center, String factionId, int recruitCount, byte relation,
                  boolean capital) {
        this.center = center;
        this.factionId = factionId;
        this.recruitCount = recruitCount;
        this.relation = relation;
        this.capital = capital;
    }
}
