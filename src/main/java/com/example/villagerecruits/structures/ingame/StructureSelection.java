package com.example.villagerecruits.structures.ingame;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;

/** Selezione per-player di due angoli per la cattura di una struttura in-game. */
public final class StructureSelection {
    /**
     * Keyed by player UUID. A ConcurrentHashMap, so tickOutlines can iterate while entries are
     * added or removed without a ConcurrentModificationException.
     */
    private static final Map<UUID, Sel> SELECTIONS = new ConcurrentHashMap<>();
    /** Ogni quante tick ridisegnare il contorno del box selezionato. */
    public static final int OUTLINE_PERIOD = 10;
    /** Numero indicativo di punti del contorno: oltre questo il passo cresce col perimetro. */
    private static final int MAX_POINTS = 400;
    private StructureSelection() {}

    /**
     * Any corner may be null. The structure box exists only when a and b are both set, and the
     * area only when areaA and areaB are both set. dim is the dimension of the last corner set,
     * and all corners belong to it.
     */
    private static final class Sel { BlockPos a; BlockPos b; ResourceKey<Level> dim;
        /** Aggiustamenti Bottom/Top applicati ai bordi y. */
        int bottomAdjust, topAdjust;
        /** Seconda area opzionale, con un proprio contorno verde. */
        BlockPos areaA; BlockPos areaB; }

    public static void setCorner(ServerPlayer p, boolean first) {
        // Creates the entry on first use. first picks corner a, otherwise corner b.
        Sel s = SELECTIONS.computeIfAbsent(p.m_20148_(), u -> new Sel());
        BlockPos pos = p.m_20183_();
        ResourceKey<Level> dim = p.m_284548_().m_46472_();
        // Un angolo in una dimensione diversa resetta l'altro: altrimenti box()/adjust()
        // mischierebbero coordinate di dimensioni diverse.
        if (s.dim != null && !s.dim.equals(dim)) { s.a = null; s.b = null; s.areaA = null; s.areaB = null; s.bottomAdjust = 0; s.topAdjust = 0; }
        // Assigned only after the check, so the comparison uses the previous dimension.
        s.dim = dim;
        if (first) s.a = pos; else s.b = pos;
    }

    // ---- Area opzionale: tenuta a parte dal box struttura ----
    public static void setAreaCorner(ServerPlayer p, boolean first) {
        Sel s = SELECTIONS.computeIfAbsent(p.m_20148_(), u -> new Sel());
        ResourceKey<Level> dim = p.m_284548_().m_46472_();
        if (s.dim != null && !s.dim.equals(dim)) { // stesso controllo cross-dimensione del box
            s.a = null; s.b = null; s.areaA = null; s.areaB = null; s.bottomAdjust = 0; s.topAdjust = 0;
        }
        s.dim = dim;
        if (first) s.areaA = p.m_20183_(); else s.areaB = p.m_20183_();
    }
    /**
     * Unlike clear, keeps the entry, its structure corners and its Y adjustments.
     */
    public static void clearArea(ServerPlayer p) { Sel s = SELECTIONS.get(p.m_20148_()); if (s != null) { s.areaA = null; s.areaB = null; } }
    public static BlockPos areaCornerA(ServerPlayer p) { Sel s = SELECTIONS.get(p.m_20148_()); return s == null ? null : s.areaA; }
    public static BlockPos areaCornerB(ServerPlayer p) { Sel s = SELECTIONS.get(p.m_20148_()); return s == null ? null : s.areaB; }
    public static Box areaBox(ServerPlayer p) { Sel s = SELECTIONS.get(p.m_20148_()); return s == null ? null : areaBoxOf(s); }
    /**
     * Sorts each axis, so corner order does not matter: (5,70,-2) and (1,64,3) give min (1,64,-2)
     * and max (5,70,3). No Bottom/Top adjustment here.
     */
    private static Box areaBoxOf(Sel s) {
        if (s.areaA == null || s.areaB == null) return null;
        return new Box(
                new BlockPos(Math.min(s.areaA.m_123341_(), s.areaB.m_123341_()),
                        Math.min(s.areaA.m_123342_(), s.areaB.m_123342_()),
                        Math.min(s.areaA.m_123343_(), s.areaB.m_123343_())),
                new BlockPos(Math.max(s.areaA.m_123341_(), s.areaB.m_123341_()),
                        Math.max(s.areaA.m_123342_(), s.areaB.m_123342_()),
                        Math.max(s.areaA.m_123343_(), s.areaB.m_123343_())));
    }

    /**
     * Sposta il bordo Bottom (bottom=true) o Top (bottom=false) di delta blocchi, entro i limiti
     * del mondo e senza scavalcare l'altro bordo.
     */
    public static void adjust(ServerPlayer p, boolean bottom, int delta) {
        Sel s = SELECTIONS.get(p.m_20148_());
        if (s == null || s.a == null || s.b == null) return; // serve entrambi gli angoli
        // Adjustments are offsets from the sorted corner heights, not absolute Y. They survive
        // setCorner in the same dimension and move with the new corners.
        int rawMin = Math.min(s.a.m_123342_(), s.b.m_123342_());
        int rawMax = Math.max(s.a.m_123342_(), s.b.m_123342_());
        int minY = rawMin + s.bottomAdjust, maxY = rawMax + s.topAdjust;
        if (bottom) {
            int v = Mth.m_14045_(minY + delta, p.m_9236_().m_141937_(), maxY); // floor, non oltre il top
            // Heights count both edge blocks: minY 60 and maxY 63 is 4 blocks.
            if (refused(maxY - v + 1, maxY - minY + 1)) return;
            // Stored as an offset: rawMin 64 and v 60 give bottomAdjust -4.
            s.bottomAdjust = v - rawMin;
        } else {
            int v = Mth.m_14045_(maxY + delta, minY, p.m_9236_().m_151558_() - 1); // non sotto il bottom
            if (refused(v - minY + 1, maxY - minY + 1)) return;
            s.topAdjust = v - rawMax;
        }
    }

    /** Rifiuta un'altezza sopra 64 blocchi che non riduce quella attuale. */
    private static boolean refused(int newHeight, int oldHeight) {
        // Above 64 only a shrink passes. Old 70 to new 69 passes, old 60 to new 65 is refused, and
        // old 70 to new 70 is refused. Only adjust applies this limit; the corners themselves are
        // not limited.
        return newHeight > 64 && newHeight >= oldHeight;
    }

    // Accessori: cornerA/B + box effettivo.
    public static BlockPos cornerA(ServerPlayer p) { Sel s = SELECTIONS.get(p.m_20148_()); return s == null ? null : s.a; }
    public static BlockPos cornerB(ServerPlayer p) { Sel s = SELECTIONS.get(p.m_20148_()); return s == null ? null : s.b; }
    public static Box box(ServerPlayer p) { Sel s = SELECTIONS.get(p.m_20148_()); return s == null ? null : boxOf(s); }

    private static Box boxOf(Sel s) {
        if (s.a == null || s.b == null) return null;
        // Bottom/Top si applicano ai bordi Y dell'altezza ordinata degli angoli.
        int minY = Math.min(s.a.m_123342_(), s.b.m_123342_()) + s.bottomAdjust; // floor...
        int maxY = Math.max(s.a.m_123342_(), s.b.m_123342_()) + s.topAdjust;    // ...ceiling ordinati
        return new Box(
                new BlockPos(Math.min(s.a.m_123341_(), s.b.m_123341_()), minY, Math.min(s.a.m_123343_(), s.b.m_123343_())),
                new BlockPos(Math.max(s.a.m_123341_(), s.b.m_123341_()), maxY, Math.max(s.a.m_123343_(), s.b.m_123343_())));
    }

    public static final record Box(BlockPos min, BlockPos max) {
        /**
         * Inclusive on both ends: min x 0 and max x 4 give width 5.
         */
        public Vec3i size() { return new Vec3i(max.m_123341_() - min.m_123341_() + 1, max.m_123342_() - min.m_123342_() + 1, max.m_123343_() - min.m_123343_() + 1); }
    }

    /**
     * Drops the whole entry, including the area and adjustments.
     */
    public static void clear(ServerPlayer p) { SELECTIONS.remove(p.m_20148_()); }
    /** Ripulisce tutte le selezioni. */
    public static void clearAll() { SELECTIONS.clear(); }

    /**
     * Disegna il contorno delle selezioni dei player che si trovano in questo livello, con
     * particelle inviate al solo proprietario della selezione. Un solo angolo -> un singolo punto.
     */
    public static void tickOutlines(ServerLevel level) {
        if (SELECTIONS.isEmpty()) return;
        for (Map.Entry<UUID, Sel> e : SELECTIONS.entrySet()) {
            // Skips owners who are offline or in another level. Their entries stay in the map
            // until clear or clearAll.
            ServerPlayer p = level.m_7654_().m_6846_().m_11259_(e.getKey());
            if (p == null || p.m_9236_() != level) continue;
            drawFor(p, e.getValue());
        }
    }

    private static void drawFor(ServerPlayer p, Sel s) {
        ServerLevel level = p.m_284548_();
        // The area is drawn first and independently, even when the structure box has no corners.
        drawArea(level, p, s);
        if (s.a == null && s.b == null) return;
        if (s.a == null || s.b == null) {
            BlockPos only = s.a != null ? s.a : s.b;
            // A lone corner is shown at its block centre.
            point(level, p, only.m_123341_() + 0.5, only.m_123342_() + 0.5, only.m_123343_() + 0.5);
            return;
        }
        Box bx = boxOf(s);
        int x0 = bx.min().m_123341_(), y0 = bx.min().m_123342_(), z0 = bx.min().m_123343_();
        // Bordi esclusivi (+1 sul max) per contornare i blocchi interi. Passo = perimetro/MAX_POINTS.
        int x1 = bx.max().m_123341_() + 1, y1 = bx.max().m_123342_() + 1, z1 = bx.max().m_123343_() + 1;
        // Sum of all 12 edges, four per axis. A 10x5x10 box gives 100, so step 1. A 200x64x200 box
        // gives 1856, so step 4.
        int perimeter = 4 * ((x1 - x0) + (y1 - y0) + (z1 - z0));
        int step = Math.max(1, perimeter / MAX_POINTS);
        // With a step above 1, the far end is reached only when the span is a multiple of the
        // step.
        for (int x = x0; x <= x1; x += step) {
            point(level, p, x, y0, z0); point(level, p, x, y0, z1);
            point(level, p, x, y1, z0); point(level, p, x, y1, z1);
        }
        for (int y = y0; y <= y1; y += step) {
            point(level, p, x0, y, z0); point(level, p, x0, y, z1);
            point(level, p, x1, y, z0); point(level, p, x1, y, z1);
        }
        for (int z = z0; z <= z1; z += step) {
            point(level, p, x0, y0, z); point(level, p, x1, y0, z);
            point(level, p, x0, y1, z); point(level, p, x1, y1, z);
        }
    }

    /** Contorno dell'area in verde: solo gli spigoli orizzontali, sopra e sotto. */
    private static void drawArea(ServerLevel level, ServerPlayer p, Sel s) {
        if (s.areaA == null && s.areaB == null) return;
        if (s.areaA == null || s.areaB == null) {
            BlockPos only = s.areaA != null ? s.areaA : s.areaB;
            greenPoint(level, p, only.m_123341_() + 0.5, only.m_123342_() + 0.5, only.m_123343_() + 0.5);
            return;
        }
        Box bx = areaBoxOf(s);
        int x0 = bx.min().m_123341_(), y0 = bx.min().m_123342_(), z0 = bx.min().m_123343_();
        int x1 = bx.max().m_123341_() + 1, y1 = bx.max().m_123342_() + 1, z1 = bx.max().m_123343_() + 1;
        // Only one horizontal rectangle is counted, because vertical edges are not drawn. A
        // 500x300 area gives 1600, so step 4.
        int perimeter = 2 * ((x1 - x0) + (z1 - z0));
        int step = Math.max(1, perimeter / MAX_POINTS);
        for (int x = x0; x <= x1; x += step) {
            greenPoint(level, p, x, y0, z0); greenPoint(level, p, x, y0, z1);
            greenPoint(level, p, x, y1, z0); greenPoint(level, p, x, y1, z1);
        }
        for (int z = z0; z <= z1; z += step) {
            greenPoint(level, p, x0, y0, z); greenPoint(level, p, x1, y0, z);
            greenPoint(level, p, x0, y1, z); greenPoint(level, p, x1, y1, z);
        }
    }

    private static void greenPoint(ServerLevel level, ServerPlayer p, double x, double y, double z) {
        // Same call as point; only the particle type differs.
        level.m_8624_(p, ParticleTypes.f_123748_, true, x, y, z, 1, 0, 0, 0, 0);
    }

    private static void point(ServerLevel level, ServerPlayer p, double x, double y, double z) {
        level.m_8624_(p, ParticleTypes.f_123810_, true, x, y, z, 1, 0, 0, 0, 0);
    }
}
