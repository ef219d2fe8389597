package com.example.villagerecruits.data;

import com.example.villagerecruits.economy.materials.PlayerStorageChest;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Persiste le chest di riserva dei giocatori registrate in {@link PlayerStorageChest}, cosi' il
 * collegamento chest↔centro sopravvive a un riavvio.
 *
 * <p>Si salva solo la mappa center→{chest}; i centri senza chest vengono saltati.
 */
public class PlayerStorageChestSaveData extends SavedData {
    public static final String DATA_NAME = "village_storage_chests";

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag centers = new ListTag();
        for (Map.Entry<Long, Set<Long>> e : PlayerStorageChest.BY_CENTER.entrySet()) {
            // Centers whose set is empty are not written, so after load they have no map entry at
            // all.
            if (e.getValue().isEmpty()) continue;
            CompoundTag entry = new CompoundTag();
            entry.m_128356_("Center", e.getKey());
            long[] chests = new long[e.getValue().size()];
            int i = 0;
            for (long c : e.getValue()) chests[i++] = c;
            entry.m_128388_("Chests", chests);
            centers.add(entry);
        }
        tag.m_128365_("Centers", centers);
        return tag;
    }

    /** Ricarica la mappa dei collegamenti. */
    public static PlayerStorageChestSaveData load(CompoundTag tag) {
        // Loading replaces the whole map.
        PlayerStorageChest.BY_CENTER.clear();
        ListTag centers = tag.m_128437_("Centers", Tag.TAG_COMPOUND);
        for (int i = 0; i < centers.size(); i++) {
            CompoundTag entry = centers.m_128728_(i);
            long center = entry.m_128454_("Center");
            // Duplicate chests collapse into one. A center appearing twice keeps only its last
            // entry.
            Set<Long> set = new HashSet<>();
            for (long c : entry.m_128467_("Chests")) set.add(c);
            PlayerStorageChest.BY_CENTER.put(center, set);
        }
        return new PlayerStorageChestSaveData();
    }

    public static PlayerStorageChestSaveData get(ServerLevel level) {
        // Senza dati salvati si parte da una mappa vuota.
        return level.m_8895_()
                .m_164861_(PlayerStorageChestSaveData::load, () -> {
                    // With no saved data the map is still cleared, so links from a previous world
                    // never carry over.
                    PlayerStorageChest.BY_CENTER.clear();
                    return new PlayerStorageChestSaveData();
                }, DATA_NAME);
    }
}
