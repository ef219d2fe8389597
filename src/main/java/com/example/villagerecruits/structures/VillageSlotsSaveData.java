/*
 * Saves and restores the slot map kept by VillageSlots through the level's saved-data store. On
 * save it writes one list per faction id, each entry holding x, y, z and the used flag. On load it
 * empties VillageSlots and refills it faction by faction. The saved-data object holds no slots
 * itself, so get has to be called after VillageSlots.reset for the saved slots to come back.
 */
package com.example.villagerecruits.structures;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/** Persists every faction's building slots ({@link VillageSlots}): position and whether a building took it. */
public class VillageSlotsSaveData extends SavedData {
    public static final String DATA_NAME = "village_slots";

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        // Each faction id becomes a key of the root tag; a faction with no slots gets an empty
        // list.
        for (Map.Entry<String, List<VillageSlots.SlotData>> e : VillageSlots.getAll().entrySet()) {
            ListTag list = new ListTag();
            for (VillageSlots.SlotData s : e.getValue()) {
                CompoundTag t = new CompoundTag();
                t.m_128405_("x", s.pos.m_123341_());
                t.m_128405_("y", s.pos.m_123342_());
                t.m_128405_("z", s.pos.m_123343_());
                t.m_128379_("used", s.used);
                list.add(t);
            }
            tag.m_128365_(e.getKey(), list);
        }
        return tag;
    }

    /** Always written: slots are marked used (VillageSlots.markUsed) where no level is at hand to mark this dirty. */
    @Override
    public boolean m_77764_() { return true; }

    public static VillageSlotsSaveData load(CompoundTag tag) {
        VillageSlots.reset();
        for (String id : tag.m_128431_()) {
            ListTag list = tag.m_128437_(id, 10);
            List<VillageSlots.SlotData> slots = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                CompoundTag t = list.m_128728_(i);
                VillageSlots.SlotData s = new VillageSlots.SlotData(new BlockPos(t.m_128451_("x"), t.m_128451_("y"), t.m_128451_("z")));
                // An entry without a used key reads as false, as an unused slot.
                s.used = t.m_128471_("used");
                slots.add(s);
            }
            VillageSlots.loadSlots(id, slots);
        }
        // The returned instance is empty; the slots already live in VillageSlots.
        return new VillageSlotsSaveData();
    }

    public static VillageSlotsSaveData get(ServerLevel level) {
        // load runs only when a saved file exists and the data is not already cached; otherwise a
        // fresh empty instance is made and VillageSlots is left as it is.
        return level.m_8895_().m_164861_(VillageSlotsSaveData::load, VillageSlotsSaveData::new, DATA_NAME);
    }
}
