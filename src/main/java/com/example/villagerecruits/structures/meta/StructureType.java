package com.example.villagerecruits.structures.meta;

import java.util.Locale;

/** Famiglia di una struttura. */
public enum StructureType {
    /** Casa/rifugio. */
    HOUSE,
    /** Edificio di lavoro. */
    WORK,
    /** Magazzino/storage. */
    STORAGE,
    /** Accampamento/difesa. */
    BARRACKS,
    /** Produzione. */
    PRODUCTION,
    /** Decorazione/rovina/altare. */
    DECORATION,
    /**
     * Fallback for any name parse cannot match.
     */
    UNKNOWN;

    /** Nome senza distinzione di maiuscole; null o sconosciuto -> UNKNOWN. */
    public static StructureType parse(String s) {
        if (s == null) return UNKNOWN;
        // Trimmed and upper-cased with Locale.ROOT, so " house " gives HOUSE whatever the default
        // locale.
        try { return StructureType.valueOf(s.trim().toUpperCase(Locale.ROOT)); }
        catch (IllegalArgumentException e) { return UNKNOWN; }
    }
}
