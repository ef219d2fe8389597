/*
 * Saves and restores the static VillageRepairManager.REPAIRERS map, which holds one RepairRecord
 * per village center; the saved-data instance holds no fields itself. m_7176_ writes each entry as
 * a compound with the center split into cx/cy/cz, and load clears the map and rebuilds it from the
 * Repairmen list.
 */
package com.example.villagerecruits.data;

import com.example.villagerecruits.structures.repair.VillageRepairManager;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Persists {@link VillageRepairManager#REPAIRERS}: for each village center, the repairman's UUID
 * and the tick since which it has been dead.
 */
public class VillageRepairSaveData extends SavedData {

    public static final String DATA_NAME = "village_repairmen";

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        for (Map.Entry<BlockPos, VillageRepairManager.RepairRecord> e : VillageRepairManager.REPAIRERS.entrySet()) {
            BlockPos c = e.getKey();
            VillageRepairManager.RepairRecord r = e.getValue();
            CompoundTag t = new CompoundTag();
            t.m_128405_("cx", c.m_123341_());
            t.m_128405_("cy", c.m_123342_());
            t.m_128405_("cz", c.m_123343_());
            // builderId is written only when non-null, while the dead tick is always written.
            if (r.builderId != null) t.m_128362_("id", r.builderId);
            t.m_128356_("dead", r.deadSinceTick);
            list.add(t);
        }
        tag.m_128365_("Repairmen", list);
        return tag;
    }

    public static VillageRepairSaveData load(CompoundTag tag) {
        VillageRepairSaveData data = new VillageRepairSaveData();
        // Clearing first drops any records already in the map, so it matches the saved list.
        VillageRepairManager.REPAIRERS.clear();
        ListTag list = tag.m_128437_("Repairmen", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag t = list.m_128728_(i);
            BlockPos c = new BlockPos(t.m_128451_("cx"), t.m_128451_("cy"), t.m_128451_("cz"));
            VillageRepairManager.RepairRecord r = new VillageRepairManager.RepairRecord();
            if (t.m_128403_("id")) r.builderId = t.m_128342_("id");
            r.deadSinceTick = t.m_128454_("dead");
            // Entries are keyed by center, so a repeated center keeps the later record.
            VillageRepairManager.REPAIRERS.put(c, r);
        }
        return data;
    }

    /**
     * load fills REPAIRERS as a side effect, so the returned instance carries no records of its
     * own.
     */
    public static VillageRepairSaveData get(ServerLevel level) {
        return level.m_8895_().m_164861_(
                VillageRepairSaveData::load, VillageRepairSaveData::new, DATA_NAME);
    }
}
