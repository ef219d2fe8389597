/*
 * Keeps a per-level saved map from village centre position to faction id, so a centre already held
 * can be refused to another faction. The map is loaded from and written to a "Centers" list of
 * compounds holding X, Y, Z and Faction. setOwner is the only method that changes the map, and it
 * marks the data dirty so the next save persists the change.
 */
package com.example.villagerecruits.data;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/** Which faction owns each village centre: the reservation that stops a second faction claiming the same spot. */
public class VillageCenterOwnershipData extends SavedData {

    private static final String DATA_NAME = "villagerecruits_center_owners";
    /**
     * Insertion order is kept, so saves and getAll list centres in the order they were first
     * claimed; setting an owner again replaces the faction without moving the entry.
     */
    private final Map<BlockPos, String> owners = new LinkedHashMap<>();

    public static VillageCenterOwnershipData get(ServerLevel level) {
        return level.m_8895_().m_164861_(VillageCenterOwnershipData::load, VillageCenterOwnershipData::new, DATA_NAME);
    }

    public static VillageCenterOwnershipData load(CompoundTag tag) {
        VillageCenterOwnershipData data = new VillageCenterOwnershipData();
        // Each stored compound becomes one map key; a later duplicate position overwrites an
        // earlier one.
        ListTag list = tag.m_128437_("Centers", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag c = list.m_128728_(i);
            data.owners.put(new BlockPos(c.m_128451_("X"), c.m_128451_("Y"), c.m_128451_("Z")), c.m_128461_("Faction"));
        }
        return data;
    }

    public void setOwner(BlockPos center, String factionId) {
        owners.put(center.m_7949_(), factionId);
        m_77762_();
    }

    public String getOwner(BlockPos center) {
        return owners.get(center);
    }

    public Map<BlockPos, String> getAll() {
        return Collections.unmodifiableMap(owners);
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        for (Map.Entry<BlockPos, String> e : owners.entrySet()) {
            CompoundTag c = new CompoundTag();
            c.m_128405_("X", e.getKey().m_123341_());
            c.m_128405_("Y", e.getKey().m_123342_());
            c.m_128405_("Z", e.getKey().m_123343_());
            c.m_128359_("Faction", e.getValue());
            list.add(c);
        }
        tag.m_128365_("Centers", list);
        return tag;
    }
}
