/*
 * Saves and restores the production sites kept in the static VillageProductionManager.SITES map;
 * the saved-data object has no fields of its own, so that map holds the state. m_7176_ flattens
 * each Site into one compound in a Sites list, with center and anchor split into integer keys.
 * load clears the map and rebuilds it from that list, keyed by anchor.
 */
package com.example.villagerecruits.data;

import com.example.villagerecruits.structures.production.ProductionSubtype;
import com.example.villagerecruits.structures.production.VillageProductionManager;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Persists {@link VillageProductionManager#SITES}, including each site's worker
 * ({@code workerId}/{@code workerDeadSince}) and its links ({@code areaId}/{@code storageId}).
 * Sites whose subtype can no longer be parsed are dropped on load.
 */
public class VillageProductionSaveData extends SavedData {

    private static final String DATA_NAME = "village_production";

    /**
     * Because load writes straight into the static SITES map, the instance returned here holds no
     * site data of its own.
     */
    public static VillageProductionSaveData get(ServerLevel level) {
        return level.m_8895_().m_164861_(
                VillageProductionSaveData::load, VillageProductionSaveData::new, DATA_NAME);
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        for (VillageProductionManager.Site s : VillageProductionManager.SITES.values()) {
            CompoundTag t = new CompoundTag();
            // A null factionId is stored as an empty string rather than left out.
            t.m_128359_("Faction", s.factionId == null ? "" : s.factionId);
            t.m_128405_("cx", s.center.m_123341_());
            t.m_128405_("cy", s.center.m_123342_());
            t.m_128405_("cz", s.center.m_123343_());
            t.m_128405_("ax", s.anchor.m_123341_());
            t.m_128405_("ay", s.anchor.m_123342_());
            t.m_128405_("az", s.anchor.m_123343_());
            t.m_128359_("Subtype", s.subtype.name());
            // Worker, Area, Storage, Struct and ChestRel are written only when non-null, while
            // Dead, Seen and Rot are always written.
            if (s.workerId != null) t.m_128362_("Worker", s.workerId);
            t.m_128356_("Dead", s.workerDeadSince);
            t.m_128356_("Seen", s.lastLoadedTick);
            if (s.areaId != null) t.m_128362_("Area", s.areaId);
            if (s.storageId != null) t.m_128362_("Storage", s.storageId);
            t.m_128405_("Rot", s.rotationDeg);
            if (s.structureKey != null) t.m_128359_("Struct", s.structureKey);
            if (s.chestRel != null) t.m_128385_("ChestRel", s.chestRel);
            list.add(t);
        }
        tag.m_128365_("Sites", list);
        return tag;
    }

    public static VillageProductionSaveData load(CompoundTag tag) {
        VillageProductionSaveData data = new VillageProductionSaveData();
        // Clearing first makes the map match the saved list, so any sites in the map before the
        // load are discarded.
        VillageProductionManager.SITES.clear();
        ListTag list = tag.m_128437_("Sites", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag t = list.m_128728_(i);
            VillageProductionManager.Site s = new VillageProductionManager.Site();
            s.factionId = t.m_128461_("Faction");
            s.center = new BlockPos(t.m_128451_("cx"), t.m_128451_("cy"), t.m_128451_("cz"));
            s.anchor = new BlockPos(t.m_128451_("ax"), t.m_128451_("ay"), t.m_128451_("az"));
            s.subtype = ProductionSubtype.parse(t.m_128461_("Subtype"));
            // The skip comes before the put, so a site whose subtype does not parse never enters
            // SITES and is gone after the next save.
            if (s.subtype == null) continue;
            if (t.m_128403_("Worker")) s.workerId = t.m_128342_("Worker");
            s.workerDeadSince = t.m_128454_("Dead");
            s.lastLoadedTick = t.m_128454_("Seen");
            if (t.m_128403_("Area")) s.areaId = t.m_128342_("Area");
            if (t.m_128403_("Storage")) s.storageId = t.m_128342_("Storage");
            // rotationDeg falls back to -1 when the m_128441_ check on Rot fails.
            s.rotationDeg = t.m_128441_("Rot") ? t.m_128451_("Rot") : -1;
            if (t.m_128441_("Struct")) s.structureKey = t.m_128461_("Struct");
            if (t.m_128441_("ChestRel")) {
                int[] rel = t.m_128465_("ChestRel");
                // Only a three-element or empty array is kept; any other length, such as four
                // ints, leaves chestRel null.
                s.chestRel = (rel.length == 3 || rel.length == 0) ? rel : null;
            }
            // Sites are keyed by anchor, so when two saved entries share an anchor only the later
            // one stays.
            VillageProductionManager.SITES.put(s.anchor, s);
        }
        return data;
    }
}
