/*
 * Persists two static maps of VillageBuilderManager, BUILDERS and WORKER_JOBS, both keyed by block
 * position, as the "Builders" and "Jobs" lists. m_7176_ splits each key into cx/cy/cz ints and
 * writes nullable fields only when they are set. load clears both maps and rebuilds them from
 * those lists, so the previous in-memory contents are replaced, not merged. get passes load and
 * the no-arg constructor to the level's data storage under DATA_NAME. Unlike the tower footprint
 * data, the fallback path resets nothing, so the maps keep their current contents.
 */
package com.example.villagerecruits.data;

import com.example.villagerecruits.structures.workers.VillageBuilderManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Persists the village-builder manager's builder assignments and construction
 * job queues so builders keep working across server restarts.
 */
public class VillageBuilderSaveData extends SavedData {

    public static final String DATA_NAME = "village_builders";

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag builders = new ListTag();
        for (Map.Entry<BlockPos, VillageBuilderManager.BuilderRecord> e : VillageBuilderManager.BUILDERS.entrySet()) {
            BlockPos c = e.getKey();
            VillageBuilderManager.BuilderRecord r = e.getValue();
            CompoundTag t = new CompoundTag();
            t.m_128405_("cx", c.m_123341_());
            t.m_128405_("cy", c.m_123342_());
            t.m_128405_("cz", c.m_123343_());
            // With a null builderId the "id" entry is left out; load guards its read of "id", so
            // such a record comes back with builderId still unset.
            if (r.builderId != null) t.m_128362_("id", r.builderId);
            // deadSinceTick is written for every record, so load reads it without a guard.
            t.m_128356_("dead", r.deadSinceTick);
            builders.add(t);
        }
        tag.m_128365_("Builders", builders);

        ListTag jobs = new ListTag();
        for (Map.Entry<BlockPos, VillageBuilderManager.WorkerJob> e : VillageBuilderManager.WORKER_JOBS.entrySet()) {
            BlockPos c = e.getKey();
            VillageBuilderManager.WorkerJob j = e.getValue();
            CompoundTag t = new CompoundTag();
            t.m_128405_("cx", c.m_123341_());
            t.m_128405_("cy", c.m_123342_());
            t.m_128405_("cz", c.m_123343_());
            // With no build area the "area" entry is omitted, and load turns that case back into a
            // null area for the WorkerJob constructor.
            if (j.buildAreaId != null) t.m_128362_("area", j.buildAreaId);
            ListTag items = new ListTag();
            // Null stacks and stacks that fail the m_41619_ check are dropped, so the saved list
            // can be shorter than pending.
            for (ItemStack s : j.pending) {
                if (s != null && !s.m_41619_()) items.add(s.m_41739_(new CompoundTag()));
            }
            t.m_128365_("pending", items);
            if (j.structureKey != null) t.m_128359_("key", j.structureKey);
            // The slot is written as sx/sy/sz only when set; load keys its rebuild of all three
            // ints on "sx" alone.
            if (j.slotPos != null) {
                t.m_128405_("sx", j.slotPos.m_123341_());
                t.m_128405_("sy", j.slotPos.m_123342_());
                t.m_128405_("sz", j.slotPos.m_123343_());
            }
            // rotationDeg is always written, so load's -1 default applies only to job tags lacking
            // "rot".
            t.m_128405_("rot", j.rotationDeg);
            jobs.add(t);
        }
        tag.m_128365_("Jobs", jobs);
        return tag;
    }

    public static VillageBuilderSaveData load(CompoundTag tag) {
        // The instance carries no state; everything load reads goes into the manager's static
        // maps.
        VillageBuilderSaveData data = new VillageBuilderSaveData();
        VillageBuilderManager.BUILDERS.clear();
        VillageBuilderManager.WORKER_JOBS.clear();

        ListTag builders = tag.m_128437_("Builders", Tag.TAG_COMPOUND);
        for (int i = 0; i < builders.size(); i++) {
            CompoundTag t = builders.m_128728_(i);
            BlockPos c = new BlockPos(t.m_128451_("cx"), t.m_128451_("cy"), t.m_128451_("cz"));
            VillageBuilderManager.BuilderRecord r = new VillageBuilderManager.BuilderRecord();
            if (t.m_128403_("id")) r.builderId = t.m_128342_("id");
            r.deadSinceTick = t.m_128454_("dead");
            VillageBuilderManager.BUILDERS.put(c, r);
        }

        ListTag jobs = tag.m_128437_("Jobs", Tag.TAG_COMPOUND);
        for (int i = 0; i < jobs.size(); i++) {
            CompoundTag t = jobs.m_128728_(i);
            BlockPos c = new BlockPos(t.m_128451_("cx"), t.m_128451_("cy"), t.m_128451_("cz"));
            UUID area = t.m_128403_("area") ? t.m_128342_("area") : null;
            List<ItemStack> pending = new ArrayList<>();
            ListTag items = t.m_128437_("pending", Tag.TAG_COMPOUND);
            for (int j = 0; j < items.size(); j++) {
                // Each pending stack is rebuilt from its compound; a result failing the same
                // m_41619_ check as on save is skipped, not kept in the list.
                ItemStack s = ItemStack.m_41712_(items.m_128728_(j));
                if (!s.m_41619_()) pending.add(s);
            }
            // The job is built from area and pending first; the key, slot and rotation are
            // optional and assigned after construction.
            VillageBuilderManager.WorkerJob job = new VillageBuilderManager.WorkerJob(area, pending);
            if (t.m_128441_("key")) job.structureKey = t.m_128461_("key");
            if (t.m_128441_("sx")) job.slotPos = new BlockPos(t.m_128451_("sx"), t.m_128451_("sy"), t.m_128451_("sz"));
            // Without "rot" the rotation becomes -1 rather than 0.
            job.rotationDeg = t.m_128441_("rot") ? t.m_128451_("rot") : -1;
            VillageBuilderManager.WORKER_JOBS.put(c, job);
        }
        return data;
    }

    public static VillageBuilderSaveData get(ServerLevel level) {
        return level.m_8895_().m_164861_(VillageBuilderSaveData::load,
                VillageBuilderSaveData::new, DATA_NAME);
    }
}
