/*
 * Persists every city plan held by CityPlanManager into the level's saved data and rebuilds them
 * on load. Saving walks the manager's plans and writes one compound per plan, with its roads,
 * plots and walkable columns as nested entries. Loading clears the manager, rebuilds each plan
 * from its compound and registers it again, so the manager's static map is the state both
 * directions share. Optional values (center, plot anchor, road connection, structure key, walk
 * columns) are written only when present and restored only when their key exists.
 */
package com.example.villagerecruits.data;

import com.example.villagerecruits.structures.cityplan.CityPlan;
import com.example.villagerecruits.structures.cityplan.CityPlanGenerator;
import com.example.villagerecruits.structures.cityplan.CityPlanManager;
import com.example.villagerecruits.structures.cityplan.Plot;
import com.example.villagerecruits.structures.cityplan.RoadSegment;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Piani di citta' procedurali persistenti, cosi' dopo un riavvio le costruzioni riprendono il
 * piano precedente.
 *
 * <p>Si salva l'intero stato di costruzione di ogni piano (strade, lotti, colonne percorribili)
 * con chiavi NBT piatte ({@code ax,ay,az} ...).
 */
public class CityPlanSaveData extends SavedData {
    public static final String DATA_NAME = "village_recruits_cityplans";

    /**
     * Gets the level's instance under DATA_NAME, using load when saved data exists and the
     * no-argument constructor when it does not.
     */
    public static CityPlanSaveData get(ServerLevel level) {
        return level.m_8895_()
                .m_164861_(CityPlanSaveData::load, CityPlanSaveData::new, DATA_NAME);
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag plans = new ListTag();
        // The snapshot comes from the manager's live map, not from fields of this object, so it
        // holds whatever plans are in memory when the save runs.
        for (CityPlan plan : CityPlanManager.getAll().values()) {
            CompoundTag pt = new CompoundTag();
            pt.m_128359_("FactionID", plan.factionId);
            pt.m_128405_("Target", plan.targetPlotCount);
            pt.m_128405_("PlateauY", plan.plateauY);
            pt.m_128356_("Seed", plan.seed);
            // CX, CY and CZ are written only for a non-null center; load tests CX alone and leaves
            // the center null when it is missing.
            if (plan.center != null) {
                pt.m_128405_("CX", plan.center.m_123341_());
                pt.m_128405_("CY", plan.center.m_123342_());
                pt.m_128405_("CZ", plan.center.m_123343_());
            }

            ListTag roads = new ListTag();
            for (RoadSegment r : plan.roads) {
                CompoundTag rt = new CompoundTag();
                // Endpoint a is stored as ax/ay/az and endpoint b as bx/by/bz, each coordinate a
                // separate int.
                rt.m_128405_("ax", r.a.m_123341_()); rt.m_128405_("ay", r.a.m_123342_()); rt.m_128405_("az", r.a.m_123343_());
                rt.m_128405_("bx", r.b.m_123341_()); rt.m_128405_("by", r.b.m_123342_()); rt.m_128405_("bz", r.b.m_123343_());
                rt.m_128379_("primary", r.primary);
                rt.m_128379_("built", r.built);
                rt.m_128379_("laid", r.laidComplete);
                // The parent is stored as a list index; load turns a missing key into -1.
                rt.m_128405_("parent", r.parentIndex);
                roads.add(rt);
            }
            pt.m_128365_("Roads", roads);

            ListTag plots = new ListTag();
            for (Plot p : plan.plots) {
                CompoundTag lt = new CompoundTag();
                // Anchor and road connection are optional; load checks x and rcx to decide whether
                // to rebuild each position.
                if (p.anchor != null) { lt.m_128405_("x", p.anchor.m_123341_()); lt.m_128405_("y", p.anchor.m_123342_()); lt.m_128405_("z", p.anchor.m_123343_()); }
                if (p.roadConnect != null) { lt.m_128405_("rcx", p.roadConnect.m_123341_()); lt.m_128405_("rcy", p.roadConnect.m_123342_()); lt.m_128405_("rcz", p.roadConnect.m_123343_()); }
                lt.m_128405_("w", p.width); lt.m_128405_("d", p.depth);
                lt.m_128405_("prio", p.priority); lt.m_128405_("street", p.streetIndex);
                if (p.structureKey != null) lt.m_128359_("key", p.structureKey);
                lt.m_128379_("built", p.built);
                lt.m_128379_("roadBuilt", p.roadBuilt);
                plots.add(lt);
            }
            pt.m_128365_("Plots", plots);

            // The WalkCols key is left out for an empty set, and load adds nothing when the key is
            // absent.
            if (!plan.walkColumns.isEmpty()) {
                long[] cols = new long[plan.walkColumns.size()];
                int n = 0;
                // Each Long is unboxed into the array in the set's iteration order; for example, a
                // set of three columns fills indices 0, 1 and 2.
                for (Long c : plan.walkColumns) cols[n++] = c;
                pt.m_128388_("WalkCols", cols);
            }
            plans.add(pt);
        }
        tag.m_128365_("Plans", plans);
        return tag;
    }

    public static CityPlanSaveData load(CompoundTag tag) {
        CityPlanSaveData data = new CityPlanSaveData();
        // The manager is cleared before any plan is added, so plans from earlier data don't
        // survive; each rebuilt plan is registered again with put at the end of the loop.
        CityPlanManager.reset();
        ListTag plans = tag.m_128437_("Plans", Tag.TAG_COMPOUND);
        for (int i = 0; i < plans.size(); i++) {
            CompoundTag pt = plans.m_128728_(i);
            String id = pt.m_128461_("FactionID");
            BlockPos center = pt.m_128441_("CX")
                    ? new BlockPos(pt.m_128451_("CX"), pt.m_128451_("CY"), pt.m_128451_("CZ")) : null;
            CityPlan plan = new CityPlan(id, center);
            plan.targetPlotCount = pt.m_128451_("Target");
            plan.plateauY = pt.m_128451_("PlateauY");
            // I piani salvati senza "Seed" lo ricavano dal centro (CityPlanGenerator.legacySeed).
            plan.seed = pt.m_128441_("Seed") ? pt.m_128454_("Seed") : CityPlanGenerator.legacySeed(center);

            ListTag roads = pt.m_128437_("Roads", Tag.TAG_COMPOUND);
            for (int r = 0; r < roads.size(); r++) {
                CompoundTag rt = roads.m_128728_(r);
                RoadSegment seg = new RoadSegment(
                        new BlockPos(rt.m_128451_("ax"), rt.m_128451_("ay"), rt.m_128451_("az")),
                        new BlockPos(rt.m_128451_("bx"), rt.m_128451_("by"), rt.m_128451_("bz")),
                        rt.m_128471_("primary"));
                seg.built = rt.m_128471_("built");
                seg.laidComplete = rt.m_128471_("laid");
                // Segments saved without a parent get -1 rather than the 0 a missing int key would
                // give.
                seg.parentIndex = rt.m_128441_("parent") ? rt.m_128451_("parent") : -1;
                plan.roads.add(seg);
            }

            ListTag plots = pt.m_128437_("Plots", Tag.TAG_COMPOUND);
            for (int j = 0; j < plots.size(); j++) {
                CompoundTag lt = plots.m_128728_(j);
                Plot p = new Plot();
                if (lt.m_128441_("x")) p.anchor = new BlockPos(lt.m_128451_("x"), lt.m_128451_("y"), lt.m_128451_("z"));
                if (lt.m_128441_("rcx")) p.roadConnect = new BlockPos(lt.m_128451_("rcx"), lt.m_128451_("rcy"), lt.m_128451_("rcz"));
                p.width = lt.m_128451_("w"); p.depth = lt.m_128451_("d");
                p.priority = lt.m_128451_("prio"); p.streetIndex = lt.m_128451_("street");
                // A missing key restores null, matching the save that skips a null structure key.
                p.structureKey = lt.m_128441_("key") ? lt.m_128461_("key") : null;
                p.built = lt.m_128471_("built");
                p.roadBuilt = lt.m_128471_("roadBuilt");
                plan.plots.add(p);
            }

            if (pt.m_128441_("WalkCols")) {
                for (long c : pt.m_128467_("WalkCols")) plan.walkColumns.add(c);
            }
            CityPlanManager.put(plan);
        }
        return data;
    }
}
