/*
 * Saves and restores the static TowerFootprint.BY_CENTER map; the instance itself holds no fields,
 * so all state lives in that shared map. m_7176_ turns each map entry into one compound in the
 * "Centers" list. load clears the map, rebuilds it from those compounds, and then invalidates the
 * index once. get passes load, plus a fallback that resets the footprints, to the level's data
 * storage under DATA_NAME.
 */
package com.example.villagerecruits.data;

import com.example.villagerecruits.structures.TowerFootprint;

import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Persists the tower column footprints used for placement exclusion so they
 * survive a server restart.
 */
public class TowerFootprintSaveData extends SavedData {

    public static final String DATA_NAME = "village_tower_footprints";

    @Override
    public CompoundTag m_7176_(CompoundTag tag) { // save
        // Each entry's long key goes under "Center", next to the print's bounds and its raw column
        // bitmask array, which is stored as is.
        ListTag prints = new ListTag();
        for (Map.Entry<Long, TowerFootprint.Print> e : TowerFootprint.BY_CENTER.entrySet()) {
            TowerFootprint.Print p = e.getValue();
            CompoundTag t = new CompoundTag();
            t.m_128356_("Center", e.getKey());
            t.m_128405_("MinX", p.minX());
            t.m_128405_("MinZ", p.minZ());
            t.m_128405_("BaseY", p.baseY());
            t.m_128405_("SizeX", p.sizeX());
            t.m_128405_("SizeY", p.sizeY());
            t.m_128405_("SizeZ", p.sizeZ());
            t.m_128388_("Columns", p.columns());
            prints.add(t);
        }
        tag.m_128365_("Centers", prints);
        return tag;
    }

    public static TowerFootprintSaveData load(CompoundTag tag) {
        // Clearing first makes the map hold only what the tag holds, not a merge with the previous
        // contents.
        TowerFootprint.BY_CENTER.clear();
        ListTag prints = tag.m_128437_("Centers", Tag.TAG_COMPOUND);
        for (int i = 0; i < prints.size(); i++) {
            CompoundTag t = prints.m_128728_(i);
            // Sizes are clamped to at least 1, so a missing or zero size still gives a mask of at
            // least one word below.
            int sx = Math.max(1, t.m_128451_("SizeX"));
            int sz = Math.max(1, t.m_128451_("SizeZ"));
            long[] cols = t.m_128467_("Columns");
            // The mask needs one 64-bit long per 64 cells, rounded up: sx=5, sz=13 gives 65 cells,
            // (65+63)>>6 = 2 longs, so a one-long array skips this entry.
            if (cols.length < ((sx * sz + 63) >> 6)) continue; // corrupt column mask
            TowerFootprint.BY_CENTER.put(t.m_128454_("Center"),
                    new TowerFootprint.Print(t.m_128451_("MinX"), t.m_128451_("MinZ"),
                            t.m_128451_("BaseY"), sx, Math.max(1, t.m_128451_("SizeY")), sz, cols));
        }
        // Called once, after the whole map has been refilled, rather than once per put.
        TowerFootprint.invalidateIndex();
        // The returned instance is empty; a later m_7176_ call reads the static map again.
        return new TowerFootprintSaveData();
    }

    public static TowerFootprintSaveData get(ServerLevel level) {
        // With no saved data present, the in-memory footprints are reset.
        return level.m_8895_().m_164861_(TowerFootprintSaveData::load, () -> {
            TowerFootprint.reset();
            return new TowerFootprintSaveData();
        }, DATA_NAME);
    }
}
