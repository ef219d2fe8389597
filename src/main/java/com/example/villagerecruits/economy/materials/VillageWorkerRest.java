package com.example.villagerecruits.economy.materials;

import com.example.villagerecruits.faction.VillageFactionManager;
import com.talhanation.workers.entities.AbstractWorkerEntity;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Tracks which village-owned workers are resting.
 *
 * <p>{@link #overrideNeedsToSleep} reports the resting state of workers owned by
 * the village fake owner, so resting workers are treated as needing sleep.
 */
public final class VillageWorkerRest {

    private VillageWorkerRest() {}

    /** Worker UUIDs currently resting. */
    private static final Set<UUID> RESTING = ConcurrentHashMap.newKeySet();

    /** Mark {@code workerId} as resting (true) or working (false). */
    public static void setResting(UUID workerId, boolean resting) {
        // Null IDs are ignored rather than stored.
        if (workerId == null) return;
        if (resting) RESTING.add(workerId);
        else RESTING.remove(workerId);
    }

    /** True when {@code workerId} is currently marked as resting. */
    public static boolean isResting(UUID workerId) {
        return workerId != null && RESTING.contains(workerId);
    }

    /**
     * Returns whether {@code worker} should sleep because it is resting, or null
     * when the override should not be applied.
     */
    public static Boolean overrideNeedsToSleep(AbstractWorkerEntity worker) {
        // Any failure yields null, so the override is skipped instead of throwing into the caller.
        try {
            if (worker == null || worker.m_9236_().m_5776_()) return null;
            UUID owner = worker.getOwnerUUID();
            if (owner == null) return null;
            // Only fake-owned workers are entrained in the rest schedule.
            if (!VillageFactionManager.FAKE_OWNER.equals(owner)) return null;
            // Fake-owned workers that are not resting get false, not null, so the override still
            // applies and reports no need to sleep.
            return RESTING.contains(worker.m_20148_());
        } catch (Throwable ignored) {
            return null;
        }
    }
}
