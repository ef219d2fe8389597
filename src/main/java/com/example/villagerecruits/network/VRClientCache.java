/*
 * Holds the client's copy of the latest server data as static volatile fields, grouped by screen:
 * overview counts, map markers, materials, faction editor, and structure editor with its save
 * outcome. S2C handlers replace these values and GUI code reads them. The has-flags start false,
 * so a screen can tell that nothing has arrived from a real zero. The shown handlers set
 * hasOverview and hasStructureEditor after storing their data. clear puts every field back to the
 * value in its declaration.
 */
package com.example.villagerecruits.network;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Client-side snapshot of the last data received from the server.
 * Written on the game thread (via enqueueWork in each S2C handler).
 */
public final class VRClientCache {

    // ── Overview stats ────────────────────────────────────────────────────────
    public static volatile boolean hasOverview     = false;
    /**
     * These counts stay 0 until an overview packet arrives, so check hasOverview before treating 0
     * as real.
     */
    public static volatile int     villageCount    = 0;
    public static volatile int     economyPoints   = 0;
    public static volatile int     expansionPoints = 0;

    // ── Overview map ──────────────────────────────────────────────────────────
    public static volatile List<Marker> markers = Collections.emptyList();

    // ── Construction materials ────────────────────────────────────────────────
    public static volatile boolean              hasMaterials   = false;
    public static volatile int                  woodStock      = 0;
    public static volatile int                  stoneStock     = 0;
    public static volatile int                  sandStock      = 0;
    public static volatile int                  woolStock      = 0;
    public static volatile int                  materialCap    = 0;
    /**
     * Starts as an immutable empty map; updates must replace the whole map rather than mutate it.
     */
    public static volatile Map<String, Integer> equipmentStock = Collections.emptyMap();

    // ── Faction editor ────────────────────────────────────────────────────────
    public static volatile boolean hasEditor = false;
    /** Latest faction archetype snapshot, or empty before the first editor response. */
    public static volatile List<com.example.villagerecruits.network.S2CFactionEditorData.Archetype>
            editorArchetypes = Collections.emptyList();
    /**
     * Also starts as an immutable empty map, so it must be replaced rather than mutated.
     */
    public static volatile Map<String, String> editorDrafts = Collections.emptyMap();
    /**
     * The 0.01 default is repeated in clear; change both together, or a reset will restore a
     * different value.
     */
    public static volatile double editorSpecialChance = 0.01;

    /**
     * Resets each field to its declared initial value, including the structure-editor fields
     * declared further down. A newly added field must also be reset here, or stale data from the
     * last server survives the reset.
     */
    public static void clear() {
        hasOverview     = false;
        villageCount    = 0;
        economyPoints   = 0;
        expansionPoints = 0;

        markers = Collections.emptyList();

        hasMaterials   = false;
        woodStock      = 0;
        stoneStock     = 0;
        sandStock      = 0;
        woolStock      = 0;
        materialCap    = 0;
        equipmentStock = Collections.emptyMap();

        hasEditor          = false;
        editorArchetypes   = Collections.emptyList();
        editorDrafts       = Collections.emptyMap();
        editorSpecialChance = 0.01;

        // Structure editor
        hasStructureEditor = false;
        // Lists go back to empty rather than null so readers can iterate without null checks,
        // while the six positions go back to null, which means unset.
        structureDrafts = Collections.emptyList();
        structureCornerA = null;
        structureCornerB = null;
        structureBoxMin = null;
        structureBoxMax = null;
        structureAreaMin = null;
        structureAreaMax = null;
        structureBlocking = Collections.emptyList();
        structureWarnings = Collections.emptyList();
        hasSaveResult = false;
        saveOk = false;
        saveMessages = Collections.emptyList();
    }

    // ── Structure editor ──────────────────────────────────────────────────────
    public static volatile boolean hasStructureEditor = false;
    /**
     * Holds the entry list from the last decoded message itself, which is replaced whole on each
     * update.
     */
    public static volatile List<com.example.villagerecruits.network.S2CStructureEditorData.Entry>
            structureDrafts = Collections.emptyList();
    /** Selection corners as {@code {x,y,z}} long triples, or {@code null} when unset. */
    public static volatile long[] structureCornerA = null;
    /**
     * Uses the same {x,y,z} long layout, null when unset; the same holds for the box and area
     * bounds below.
     */
    public static volatile long[] structureCornerB = null;
    public static volatile long[] structureBoxMin = null;
    public static volatile long[] structureBoxMax = null;
    public static volatile long[] structureAreaMin = null;
    public static volatile long[] structureAreaMax = null;
    public static volatile List<String> structureBlocking = Collections.emptyList();
    public static volatile List<String> structureWarnings = Collections.emptyList();

    // ── Save outcome ──────────────────────────────────────────────────────────
    public static volatile boolean hasSaveResult = false;
    /**
     * Only meaningful when hasSaveResult is true; both reset to false in clear.
     */
    public static volatile boolean saveOk = false;
    public static volatile List<String> saveMessages = Collections.emptyList();

    /**
     * Static holder only; no instances.
     */
    private VRClientCache() {}
}
