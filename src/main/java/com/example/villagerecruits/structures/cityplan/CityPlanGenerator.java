package com.example.villagerecruits.structures.cityplan;

import com.example.villagerecruits.structures.TowerFootprint;
import com.example.villagerecruits.structures.meta.StructureMeta;
import com.example.villagerecruits.structures.meta.StructureMetaStore;
import com.example.villagerecruits.structures.production.ProductionStructurePool;
import com.example.villagerecruits.structures.production.ProductionSubtype;
import com.example.villagerecruits.structures.workers.WorkerStructureProvider;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.levelgen.Heightmap;

public final class CityPlanGenerator {
    private CityPlanGenerator() {}

    /** Target gap between stations. */
    static final int STATION_SPACING = 16;
    /** Half road width. */
    static final int ROAD_HALF_WIDTH = 1;
    /** Clear gap from road edge to building footprint on each side of the building. */
    static final int SIDE_GAP = 4;
    static final int PRIMARY_STATIONS = 2;
    static final int BRANCH_STATIONS = 3;
    /** Deepest level of branch-of-branches (0 = none). */
    static final int MAX_DEPTH = 4;
    /** Safety cap on how many roads a city may contain. */
    static final int MAX_STREETS = 400;
    /** Default footprint when no compatible structure is found (keeps generation working). */
    static final int DEFAULT_FOOTPRINT = 9;
    /** Clear gap between neighbouring building plots, measured from their footprint edges. */
    static final int PLOT_MARGIN = 2;
    /** Minimum building depth. */
    static final int MIN_BUILDING_DEPTH = 9;
    /** Minimum perpendicular distance between two overlapping parallel roads. */
    static final int MIN_PARALLEL_ROAD_GAP = 17;
    /** Chebyshev radius (from the center) past which no building is placed. */
    static final int MAX_CITY_RADIUS = 120;
    /** +/-3 block jitter on along-road station spacing so streets aren't a rigid grid. */
    static final int SPACING_JITTER = 3;

    /** 4 cardinal road directions. */
    private static final int[][] DIRS = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};

    /** Plot indices with a fixed category or production subtype. */
    private static final int BARRACKS_PLOT_INDEX = 2;
    private static final int LUMBER_PLOT_INDEX = 1;
    private static final int MINE_PLOT_INDEX = 3;
    private static final int WOOL_PLOT_INDEX = 5;
    private static final int FARM_PLOT_INDEX = 7;
    private static final int COW_PLOT_INDEX = 9;
    private static final int FORGE_PLOT_INDEX = 11;

    /** seed derived from the center position. */
    public static long legacySeed(BlockPos center) {
        // The long constants force long multiplication, so large coordinates don't wrap as int.
        return (center.m_123341_() * 341873128712L) ^ (center.m_123343_() * 132897987541L);
    }

    /** structure category weighting archetypes: turn the seed into a distinct city "character". */
    private enum Profile {
        BALANCED(5.0, 3.0, 2.0, 1.5),
        MILITARY(3.0, 2.0, 3.0, 1.0),
        RESIDENTIAL(7.0, 2.0, 1.0, 1.0),
        INDUSTRIAL(3.0, 5.0, 2.0, 2.5);
        final double house, work, barracks, production;
        Profile(double h, double w, double b, double p) { this.house = h; this.work = w; this.barracks = b; this.production = p; }
    }

    /** per-seed (jittered archetype) category weights, each at least 0.1. */
    private static final class Weights {
        final double house, work, barracks, production;
        Weights(double h, double w, double b, double p) {
            // The 0.1 floor keeps every category reachable and the total above zero.
            this.house = Math.max(0.1, h); this.work = Math.max(0.1, w);
            this.barracks = Math.max(0.1, b); this.production = Math.max(0.1, p);
        }
    }

    /** roll a seed-specific archetype + per-category jitter in [0.75, 1.25). */
    private static Weights rollWeights(long seed) {
        // A separately salted Random, so rolling weights draws nothing from the plan's rng.
        Random meta = new Random(seed ^ 0x9E3779B97F4A7C15L);
        Profile p = Profile.values()[meta.nextInt(Profile.values().length)];
        double jh = 0.75 + meta.nextDouble() * 0.5, jw = 0.75 + meta.nextDouble() * 0.5;
        double jb = 0.75 + meta.nextDouble() * 0.5, jp = 0.75 + meta.nextDouble() * 0.5;
        return new Weights(p.house * jh, p.work * jw, p.barracks * jb, p.production * jp);
    }

    /** deterministic category for a plot: fixed house, production and barracks slots,
     * then a seed-weighted pick for the rest. */
    private static WorkerStructureProvider.Category categoryFor(int index, long seed, Weights w) {
        if (index == 0) return WorkerStructureProvider.Category.HOUSE;
        if (index == LUMBER_PLOT_INDEX || index == MINE_PLOT_INDEX || index == WOOL_PLOT_INDEX
                || index == FARM_PLOT_INDEX || index == COW_PLOT_INDEX || index == FORGE_PLOT_INDEX)
            return WorkerStructureProvider.Category.PRODUCTION;
        if (index == BARRACKS_PLOT_INDEX) return WorkerStructureProvider.Category.BARRACKS;
        // weighted pick by the archetype-jittered category weights.
        double tot = w.house + w.work + w.barracks + w.production;
        // For example, weights 5, 3, 2, 1.5 (total 11.5) and a mix of 0.5 give t = 5.75. That is
        // past house (5) and under 8, so WORK.
        double t = mix01(seed, index) * tot;
        if (t < w.house) return WorkerStructureProvider.Category.HOUSE;
        if (t < w.house + w.work) return WorkerStructureProvider.Category.WORK;
        if (t < w.house + w.work + w.barracks) return WorkerStructureProvider.Category.BARRACKS;
        return WorkerStructureProvider.Category.PRODUCTION;
    }

    /** which production subtype a production plot asks for, by its plot index. */
    private static ProductionSubtype productionSubtypeFor(int index, long seed) {
        if (index == LUMBER_PLOT_INDEX) return ProductionSubtype.LUMBER;
        if (index == MINE_PLOT_INDEX) return ProductionSubtype.MINE;
        if (index == WOOL_PLOT_INDEX) return ProductionSubtype.WOOL;
        if (index == FARM_PLOT_INDEX) return ProductionSubtype.FARM;
        if (index == COW_PLOT_INDEX) return ProductionSubtype.COW;
        if (index == FORGE_PLOT_INDEX) return ProductionSubtype.FORGE;
        // Salted differently from categoryFor, so the subtype roll is not the same value that
        // chose the category.
        return ProductionSubtype.pick(mix01(seed ^ 0x5DEECE66DL, index));
    }

    /** splitmix64-style mix -> [0,1): a deterministic per-index "random" value. */
    private static double mix01(long seed, int index) {
        long z = seed * 0x9E3779B97F4A7C15L + (index + 1) * -3335678366873096957L;
        z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
        z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
        z ^= (z >>> 31);
        // The top 53 bits scaled by 2^-53 give a value in [0,1) that never reaches 1.
        return (z >>> 11) * 0x1.0p-53;
    }

    /** building slot gathered along a road station, materialised into a Plot once chosen. */
    private static final class SlotTmp {
        BlockPos anchor;
        BlockPos roadConnect;
        int width;
        int depth;
        int priority;
        int streetIndex;
        String key;
    }

    /** A planned street: a straight segment from (ox,oz) in unit direction (dx,dz), bearing
     * {@code stations} stations starting at offset 1, with a per-street jittered station {@code spacing}. */
    private static final class StreetTmp {
        final int ox, oz, dx, dz, stations, depth, spacing;
        final boolean primary;
        final int parentIndex; // index into the streets list (-1 = none)
        StreetTmp(int ox, int oz, int dx, int dz, int stations, int depth, boolean primary, int parentIndex, int spacing) {
            this.ox = ox; this.oz = oz; this.dx = dx; this.dz = dz;
            this.stations = stations; this.depth = depth; this.primary = primary;
            this.parentIndex = parentIndex; this.spacing = spacing;
        }
        /**
         * The tip is one spacing past the last station. Two stations at spacing 16 sit at 16 and
         * 32, and the tip is at 48, where branches start.
         */
        int tipX() { return ox + dx * (stations + 1) * spacing; }
        int tipZ() { return oz + dz * (stations + 1) * spacing; }
    }

    /** deterministic per-street station spacing, jittered around {@link #STATION_SPACING}. */
    private static int spacingFor(long seed, int ox, int oz, int dx, int dz) {
        long h = seed * 31L + ox * 7L + oz * 13L + dx * 17L + dz * 19L;
        // floorMod keeps a negative hash in range: this is h mod 7 minus 3, so spacing is 13..19.
        int jitter = Math.floorMod(h, 2 * SPACING_JITTER + 1) - SPACING_JITTER; // [-J,J]
        return STATION_SPACING + jitter;
    }

    private static StreetTmp makeStreet(long seed, int ox, int oz, int dx, int dz, int stations, int depth, boolean primary, int parentIndex) {
        return new StreetTmp(ox, oz, dx, dz, stations, depth, primary, parentIndex, spacingFor(seed, ox, oz, dx, dz));
    }

    /** enqueue a street's two perpendicular branches (a T) growing from its far tip. */
    private static void enqueueBranches(StreetTmp s, int myIndex, Deque<StreetTmp> queue, long seed) {
        int px = -s.dz, pz = s.dx; // perpendicular unit vector
        int tipX = s.tipX(), tipZ = s.tipZ();
        queue.add(makeStreet(seed, tipX, tipZ, px, pz, BRANCH_STATIONS, s.depth + 1, false, myIndex));
        queue.add(makeStreet(seed, tipX, tipZ, -px, -pz, BRANCH_STATIONS, s.depth + 1, false, myIndex));
    }

    /**
     * Generate a city anchored at {@code center}. All randomness derives from {@code seed}, so the
     * same seed reproduces the identical plan. The plot count is capped at {@code targetPlots}.
     * Four primary streets leave the center and branch into perpendicular streets at their tips;
     * buildings are placed on both flanks of each station.
     */
    public static CityPlan generate(ServerLevel level, String factionId, BlockPos center, int targetPlots, long seed) {
        CityPlan plan = new CityPlan(factionId, center);
        // At least one plot is always targeted, even when targetPlots is 0 or negative.
        plan.targetPlotCount = Math.max(1, targetPlots);
        plan.seed = seed;
        plan.plateauY = TowerFootprint.groundY(center) - 1;
        Random rng = new Random(seed);
        Weights weights = rollWeights(seed);
        // The shuffled order decides which primary is street 0, and so where the first,
        // fixed-category plots go.
        int[][] dirs = shuffledDirs(seed);

        // phase 1: build the street list + building slots.
        // station centres are always placed along the road axis.
        List<StreetTmp> streets = new ArrayList<>();
        List<SlotTmp> slots = new ArrayList<>();
        for (int[] d : dirs) {
            // Every primary starts at the center; the four differ only in direction.
            streets.add(makeStreet(seed, center.m_123341_(), center.m_123343_(), d[0], d[1], PRIMARY_STATIONS, 0, true, -1));
        }
        Deque<StreetTmp> queue = new ArrayDeque<>();
        // Streets 0-3 are always the four primaries. This loop, the primary station loop and the
        // branch loop starting at idx 4 all depend on that.
        for (int si = 0; si < 4; si++) enqueueBranches(streets.get(si), si, queue, seed);
        // Breadth-first: a street is always added after its parent and gets a higher index, which
        // the remap loop relies on.
        while (!queue.isEmpty() && streets.size() < MAX_STREETS) {
            StreetTmp s = queue.poll();
            int od = Math.max(Math.abs(s.ox - center.m_123341_()), Math.abs(s.oz - center.m_123343_()));
            if (od > MAX_CITY_RADIUS) continue; // beyond the city-radius cap -> don't lay it
            // Candidates are checked only against streets already accepted. A rejected street
            // never enqueues branches, so its whole subtree is dropped.
            if (tooCloseToParallelRoad(streets, s)) continue; // would crowd a neighbouring road -> skip
            int myIndex = streets.size();
            streets.add(s); // registered so later branches can skip streets that pass too close
            // Streets below MAX_DEPTH branch again from their tip, so growth stops only at depth,
            // MAX_STREETS or the radius cap.
            if (s.depth < MAX_DEPTH) enqueueBranches(s, myIndex, queue, seed);
        }
        // stations in rings: every street's FIRST station, then every street's NEXT, ...
        // so the city grows outward evenly instead of completing whole streets first.
        for (int i = 1; i <= PRIMARY_STATIONS && slots.size() < plan.targetPlotCount; i++) {
            for (int si = 0; si < 4 && slots.size() < plan.targetPlotCount; si++)
                emitStationSlots(level, center, streets, si, i, slots, rng, seed, weights);
        }
        for (int i = 1; i <= BRANCH_STATIONS && slots.size() < plan.targetPlotCount; i++) {
            for (int idx = 4; idx < streets.size() && slots.size() < plan.targetPlotCount; idx++)
                if (i <= streets.get(idx).stations) emitStationSlots(level, center, streets, idx, i, slots, rng, seed, weights);
        }

        // Keep only the streets (and their parent chains) that carry one of the taken slots.
        int take = Math.min(slots.size(), plan.targetPlotCount);
        boolean[] used = new boolean[streets.size()];
        for (int i = 0; i < take; i++) markUsed(streets, used, slots.get(i).streetIndex);
        int[] remap = new int[streets.size()];
        Arrays.fill(remap, -1);
        // Ascending order, with every parent at a lower index than its children, means
        // remap[parentIndex] is already set when a child is added.
        for (int i = 0; i < streets.size(); i++) {
            if (!used[i]) continue;
            StreetTmp s = streets.get(i);
            remap[i] = plan.roads.size();
            // Road ends sit at the center's Y, not at the terrain surface.
            BlockPos start = new BlockPos(s.ox, center.m_123342_(), s.oz);
            BlockPos end = new BlockPos(s.tipX(), center.m_123342_(), s.tipZ());
            RoadSegment seg = new RoadSegment(start, end, s.primary);
            seg.built = s.primary; // primary streets start out built
            seg.laidComplete = s.primary;
            // markUsed keeps every used street's parent chain, so only primaries get -1 here.
            seg.parentIndex = s.parentIndex >= 0 && s.parentIndex < remap.length ? remap[s.parentIndex] : -1;
            plan.roads.add(seg);
        }

        // phase 2: materialise the plots in slot order
        for (int i = 0; i < take; i++) {
            SlotTmp st = slots.get(i);
            int road = st.streetIndex >= 0 && st.streetIndex < remap.length ? remap[st.streetIndex] : -1;
            plan.plots.add(new Plot(st.anchor, st.width, st.depth, st.key, st.priority, st.roadConnect, road));
        }
        return plan;
    }

    private static void markUsed(List<StreetTmp> streets, boolean[] used, int index) {
        // Stops at the first already-marked street, so each parent chain is walked only once.
        while (index >= 0 && index < used.length && !used[index]) {
            used[index] = true;
            index = streets.get(index).parentIndex;
        }
    }

    /** Reject a street that runs parallel to (and nearly on top of) an existing road: such a
     * corridor leaves no room for a building between the two roads. Aborts a whole branch outward. */
    private static boolean tooCloseToParallelRoad(List<StreetTmp> streets, StreetTmp cand) {
        boolean candAlongX = cand.dx != 0;
        int cAlong0, cAlong1, cPerp;
        if (candAlongX) { cAlong0 = Math.min(cand.ox, cand.tipX()); cAlong1 = Math.max(cand.ox, cand.tipX()); cPerp = cand.oz; }
        else { cAlong0 = Math.min(cand.oz, cand.tipZ()); cAlong1 = Math.max(cand.oz, cand.tipZ()); cPerp = cand.ox; }
        for (StreetTmp e : streets) {
            boolean eAlongX = e.dx != 0;
            if (eAlongX != candAlongX) continue; // perpendicular streets are handled by slot overlap
            int eAlong0, eAlong1, ePerp;
            if (eAlongX) { eAlong0 = Math.min(e.ox, e.tipX()); eAlong1 = Math.max(e.ox, e.tipX()); ePerp = e.oz; }
            else { eAlong0 = Math.min(e.oz, e.tipZ()); eAlong1 = Math.max(e.oz, e.tipZ()); ePerp = e.ox; }
            int gap = Math.abs(cPerp - ePerp);
            // This lets collinear streets, such as two opposite primaries, pass without blocking
            // each other.
            if (gap == 0) continue; // same line is not counted as parallel
            // Spans are inclusive, so streets that only touch end to end still overlap. A gap of
            // 16 with overlapping spans is rejected; 17 is allowed.
            if (gap < MIN_PARALLEL_ROAD_GAP && Math.max(cAlong0, eAlong0) <= Math.min(cAlong1, eAlong1)) return true;
        }
        return false;
    }

    /** Reject a candidate slot whose footprint overlaps any already-planned slot footprint. */
    private static boolean overlaps(List<SlotTmp> slots, int ax, int az, int half, int margin) {
        for (SlotTmp o : slots) {
            if (o.anchor == null) continue;
            // Clearance uses the larger side, so footprints act as squares whatever their
            // orientation. Two 9-wide plots with margin 2 need anchors at least 4+4+2 = 10 apart
            // on one axis.
            int oHalf = Math.max(o.width, o.depth) / 2;
            int need = half + oHalf + margin;
            if (Math.abs(o.anchor.m_123341_() - ax) < need && Math.abs(o.anchor.m_123343_() - az) < need) return true;
        }
        return false;
    }

    /** Seed-derived side (+1 or -1) that gets the first slot at a station. */
    private static int firstSide(long seed, int streetIndex, int station) {
        long h = seed * 1099511628211L + streetIndex * 1315423911L + station * 2654435761L;
        // The hash's parity picks the flank, so a station's first slot is not always on the same
        // side.
        return Math.floorMod(h, 2) == 0 ? 1 : -1;
    }

    private static int[][] shuffledDirs(long seed) {
        Random meta = new Random(seed ^ 0xd1b54a32d192ed03L);
        int[][] d = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};
        // Fisher-Yates shuffle; swapping row references is enough because the rows are never
        // modified.
        for (int i = d.length - 1; i > 0; i--) { int j = meta.nextInt(i + 1);  final int[] tmp = d[i] ;  d[i] = d[j] ;  d[j] = tmp ; }
        return d;
    }

    /** Place up to two buildings on the flanks of station {@code i} on {@code streets[streetIndex]}. */
    private static void emitStationSlots(ServerLevel level, BlockPos center, List<StreetTmp> streets,
                                         int streetIndex, int i, List<SlotTmp> slots, Random rng, long seed, Weights weights) {
        StreetTmp s = streets.get(streetIndex);
        // Stations start at i=1, so the junction at the street origin never gets buildings.
        int scx = s.ox + s.dx * i * s.spacing;
        int scz = s.oz + s.dz * i * s.spacing;
        // (-dz, dx) is perpendicular to the street: dx=1, dz=0 gives (0, 1).
        int px = -s.dz, pz = s.dx;
        int first = firstSide(seed, streetIndex, i);
        for (int k = 0; k < 2; k++) {
            int side = (k == 0) ? first : -first;
            // The category comes from the slot count before placement. If this candidate is
            // skipped, the next one reuses the same index and category, so the fixed slots (house
            // 0, barracks 2, production 1, 3, 5, 7, 9, 11) are still filled by whichever slot
            // lands there.
            final int index = slots.size();
            WorkerStructureProvider.Category cat = categoryFor(index, seed, weights);
            // The structure is picked before the checks so its footprint is known. A rejected
            // candidate still consumes rng draws, which shifts every later pick.
            Assigned assigned = cat == WorkerStructureProvider.Category.PRODUCTION
                    ? assignProduction(level, new BlockPos(scx, center.m_123342_(), scz), productionSubtypeFor(index, seed), seed, index)
                    : pickStructure(level, new BlockPos(scx, center.m_123342_(), scz), cat, rng);
            int half = Math.max(assigned.width, assigned.depth) / 2;
            // For example, a 9x7 structure has half 4, so its anchor sits 4+1+4 = 9 blocks off the
            // road axis.
            int sideDist = half + ROAD_HALF_WIDTH + SIDE_GAP; // guarantees a 4-block yard gap per side
            int ax = scx + px * side * sideDist, az = scz + pz * side * sideDist;
            // Chebyshev distance plus half keeps the whole footprint inside MAX_CITY_RADIUS.
            int distFromCenter = Math.max(Math.abs(ax - center.m_123341_()), Math.abs(az - center.m_123343_())) + half;
            if (distFromCenter > MAX_CITY_RADIUS) continue; // past the city-radius cap -> don't place it
            if (TowerFootprint.overlapsTower(center, ax, az, half, PLOT_MARGIN)) continue;
            if (overlaps(slots, ax, az, half, PLOT_MARGIN)) continue;
            // ownIndex is excluded, so the street carrying the slot is never counted as a hit.
            if (hitsRoad(streets, streetIndex, ax, az, half)) continue; // footprint must stay off every other street
            SlotTmp st = new SlotTmp();
            st.anchor = new BlockPos(ax, surfaceY(level, center, ax, az), az);
            st.roadConnect = new BlockPos(scx, surfaceY(level, center, scx, scz), scz);
            st.width = assigned.width;
            st.depth = assigned.depth;
            st.key = assigned.key;
            int ddx = ax - center.m_123341_(), ddz = az - center.m_123343_();
            // Inside the 120 radius this stays near 2*120^2 at most, well within int.
            st.priority = ddx * ddx + ddz * ddz; // squared distance from the center
            st.streetIndex = streetIndex;
            slots.add(st);
        }
    }

    /** a chosen structure: which key plus its footprint, for clearance + the plot. */
    private static final class Assigned {
        final String key;
        final int width;
        final int depth;
        Assigned(String key, int width, int depth) { this.key = key; this.width = width; this.depth = depth; }
    }

    /**
     * Choose a production structure of a specific {@code subtype}, using its footprint for clearance
     * checks, or the default square footprint if none is known.
     */
    private static Assigned assignProduction(ServerLevel level, BlockPos pos, ProductionSubtype subtype, long seed, int index) {
        // Another salt, so the structure pick within a subtype is independent of the subtype roll.
        String key = ProductionStructurePool.pick(subtype, mix01(seed ^ 0xBF58476D1CE4E5B9L, index));
        int[] wd = footprint(level, pos, key);
        if (wd != null) return new Assigned(key, wd[0], wd[1]);
        return new Assigned(key, DEFAULT_FOOTPRINT, DEFAULT_FOOTPRINT);
    }

    /**
     * Choose a verified, non-production structure, preferring category {@code cat} and one with a
     * known footprint. Falls back to a square default footprint so plan generation still works.
     */
    private static Assigned pickStructure(ServerLevel level, BlockPos pos, WorkerStructureProvider.Category cat, Random rng) {
        List<WorkerStructureProvider.Candidate> all = WorkerStructureProvider.candidates(level, pos);
        // skip production candidates and unverified structures.
        List<WorkerStructureProvider.Candidate> verified = new ArrayList<>();
        for (WorkerStructureProvider.Candidate c : all) {
            if (c.category == WorkerStructureProvider.Category.PRODUCTION) continue;
            if (!StructureMetaStore.isVerified(c.key)) continue;
            verified.add(c);
        }
        // With no verified non-production candidate, the key is null and the plot gets the default
        // footprint.
        if (verified.isEmpty()) return new Assigned(null, DEFAULT_FOOTPRINT, DEFAULT_FOOTPRINT);
        List<WorkerStructureProvider.Candidate> pref = new ArrayList<>();
        for (WorkerStructureProvider.Candidate c : verified) if (c.category == cat) pref.add(c);
        List<WorkerStructureProvider.Candidate> pool = pref.isEmpty() ? verified : pref;
        // try a few random picks for one with a known footprint.
        for (int attempt = 0; attempt < 4; attempt++) {
            WorkerStructureProvider.Candidate c = pool.get(rng.nextInt(pool.size()));
            int[] wd = footprint(level, pos, c.key);
            if (wd != null) return new Assigned(c.key, wd[0], wd[1]);
        }
        // none had a known footprint -> default square clearance.
        WorkerStructureProvider.Candidate c = pool.get(rng.nextInt(pool.size()));
        return new Assigned(c.key, DEFAULT_FOOTPRINT, DEFAULT_FOOTPRINT);
    }

    /**
     * Per-axis {@code {width, depth}} footprint for a structure key, or null if unknown. Checks
     * the verified store first, then the structure resolver.
     */
    private static int[] footprint(ServerLevel level, BlockPos pos, String key) {
        StructureMeta meta = StructureMetaStore.getVerified(key);
        // A stored real size wins; the resolver is asked only when the store has none.
        if (meta != null && meta.hasRealSize()) return new int[] {meta.width, meta.depth};
        WorkerStructureProvider.Chosen chosen = WorkerStructureProvider.resolveKey(level, pos, key);
        if (chosen != null) return new int[] {chosen.width, chosen.depth};
        return null;
    }

    /**
     * True if the footprint square of a building anchored at (ax,az) with half-extent {@code half},
     * grown by 2 blocks, overlaps any street other than {@code ownIndex}. Each street is widened by
     * 1 block on its cross axis.
     */
    private static boolean hitsRoad(List<StreetTmp> streets, int ownIndex, int ax, int az, int half) {
        int ex = half + 2; // footprint plus a 2-block buffer
        int px0 = ax - ex, px1 = ax + ex, pz0 = az - ex, pz1 = az + ex;
        for (int k = 0; k < streets.size(); k++) {
            if (k == ownIndex) continue; // a street trivially touches its own station
            StreetTmp s = streets.get(k);
            int sx = s.ox, sz = s.oz, tx = s.tipX(), tz = s.tipZ();
            int rx0 = Math.min(sx, tx), rx1 = Math.max(sx, tx);
            int rz0 = Math.min(sz, tz), rz1 = Math.max(sz, tz);
            // Widening by 1 matches ROAD_HALF_WIDTH. The street rectangle runs inclusively from
            // origin to tip.
            if (s.dx != 0) { rz0 -= 1; rz1 += 1; } else { rx0 -= 1; rx1 += 1; } // deck width on the cross axis
            if (px1 >= rx0 && px0 <= rx1 && pz1 >= rz0 && pz0 <= rz1) return true;
        }
        return false;
    }

    private static int surfaceY(ServerLevel level, BlockPos center, int x, int z) {
        // x >> 4 and z >> 4 are 16-block chunk coordinates. If the check fails, the center's Y is
        // used, so the plan depends on world state as well as on the seed.
        if (level.m_7232_(x >> 4, z >> 4)) {
            return level.m_6924_(Heightmap.Types.OCEAN_FLOOR, x, z);
        }
        return center.m_123342_();
    }
}
