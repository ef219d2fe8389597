package com.example.villagerecruits.structures.meta;

/**
 * Meta di una struttura per chiave: dimensioni W/H/D, facing, offset Y, tipo, sottotipo e variante.
 * Serializzata in JSON da {@link StructureMetaStore}.
 */
public final class StructureMeta {
    /** Chiave della struttura. */
    public String key;
    /** True se i valori sono stati verificati. */
    public boolean verified = false;
    /** Facing di partenza del template. */
    public int facing = 0;
    /** Dimensioni della struttura (0 = non note). */
    public int width = 0, height = 0, depth = 0;
    /** Offset verticale del template: 0 o 1 se noto, -1 = non verificato. */
    public int yOffset = -1;
    /**
     * Gson maps this from the JSON value directly; StructureType.parse is not involved.
     */
    public StructureType type = StructureType.UNKNOWN;
    /** Sottotipo libero. */
    public String subtype = "";
    /** Chiave di cui questa struttura e' una variante, o vuota. */
    public String variantOf = "";

    /**
     * Gson uses this no-arg constructor, so the field defaults above apply to values missing from
     * the JSON.
     */
    public StructureMeta() {}

    public StructureMeta(String key) { this.key = key; }

    /** True se larghezza e profondita' sono valorizzate. */
    public boolean hasRealSize() { return width > 0 && depth > 0; }

    /** True se yOffset e' stato misurato (0 o 1). */
    public boolean hasYOffset() { return yOffset == 0 || yOffset == 1; }
}
