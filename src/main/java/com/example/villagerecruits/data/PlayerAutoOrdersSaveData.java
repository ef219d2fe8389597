package com.example.villagerecruits.data;

import com.example.villagerecruits.faction.PlayerAutoOrders;

import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Salva e carica i toggle "AUTO" (attacco/espansione automatici) dei giocatori di
 * {@link PlayerAutoOrders}, cosi' non si azzerano a un riavvio del server. La verita' e' il set
 * in memoria; questo e' solo lo snapshot NBT (stesso pattern di {@code PlayerBuildConsentSaveData}).
 */
public class PlayerAutoOrdersSaveData extends SavedData {
    public static final String DATA_NAME = "village_auto_orders";

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        // Both arrays are written even when empty.
        tag.m_128388_("AutoAttack", toArray(PlayerAutoOrders.ATTACK));
        tag.m_128388_("AutoExpand", toArray(PlayerAutoOrders.EXPAND));
        return tag;
    }

    private static long[] toArray(Set<Long> set) {
        long[] keys = new long[set.size()];
        int i = 0;
        for (Long k : set) keys[i++] = k;
        return keys;
    }

    public static PlayerAutoOrdersSaveData load(CompoundTag tag) {
        // Loading replaces both static sets, so toggles from a previously loaded world never carry
        // over.
        PlayerAutoOrders.ATTACK.clear();
        PlayerAutoOrders.EXPAND.clear();
        for (long k : tag.m_128467_("AutoAttack")) PlayerAutoOrders.ATTACK.add(k);
        for (long k : tag.m_128467_("AutoExpand")) PlayerAutoOrders.EXPAND.add(k);
        return new PlayerAutoOrdersSaveData();
    }

    public static PlayerAutoOrdersSaveData get(ServerLevel level) {
        return level.m_8895_()
                .m_164861_(PlayerAutoOrdersSaveData::load, () -> {
                    // With no saved data the sets are still cleared, for the same reason as in
                    // load.
                    PlayerAutoOrders.ATTACK.clear();
                    PlayerAutoOrders.EXPAND.clear();
                    return new PlayerAutoOrdersSaveData();
                }, DATA_NAME);
    }
}
