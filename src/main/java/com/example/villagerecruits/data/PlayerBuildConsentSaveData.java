package com.example.villagerecruits.data;

import com.example.villagerecruits.structures.workers.PlayerBuildConsent;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Persiste i toggle "autorizza costruzione" dei giocatori di {@link PlayerBuildConsent}, cosi'
 * il consenso sopravvive a un riavvio.
 *
 * <p>Il set in memoria e' la verita'; qui se ne salva solo lo snapshot.
 */
public class PlayerBuildConsentSaveData extends SavedData {
    public static final String DATA_NAME = "village_build_consent";

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        // The array is sized from the live set and filled by iterating it. The set must not change
        // in between.
        long[] keys = new long[PlayerBuildConsent.ENABLED.size()];
        int i = 0;
        for (Long k : PlayerBuildConsent.ENABLED) keys[i++] = k;
        tag.m_128388_("Enabled", keys);
        return tag;
    }

    /** Ricarica il set di toggle. */
    public static PlayerBuildConsentSaveData load(CompoundTag tag) {
        // The static set is cleared first, so loading replaces the toggles instead of merging
        // them.
        PlayerBuildConsent.ENABLED.clear();
        for (long k : tag.m_128467_("Enabled")) PlayerBuildConsent.ENABLED.add(k);
        return new PlayerBuildConsentSaveData();
    }

    public static PlayerBuildConsentSaveData get(ServerLevel level) {
        // Senza dati salvati si parte da un set vuoto.
        return level.m_8895_()
                .m_164861_(PlayerBuildConsentSaveData::load, () -> {
                    // Clearing here matters too: without it, toggles from a previous world would
                    // survive into one with no saved data.
                    PlayerBuildConsent.ENABLED.clear();
                    return new PlayerBuildConsentSaveData();
                }, DATA_NAME);
    }
}
