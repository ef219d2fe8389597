package com.example.villagerecruits.structures.workers;

import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;
import com.example.villagerecruits.structures.meta.StructureMetaStore;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * Hands building work to the village's builder worker, and answers whether a village is simulated right now
 * (online) and whether a player is around to watch it.
 */
public final class WorkerBuildDispatcher {
    private WorkerBuildDispatcher() {}

    /** A player within this many blocks of a centre is near the village. */
    public static final int PLAYER_NEAR_RADIUS = 64;

    /** Online: the centre is entity-ticking, so its villagers and workers really run (not merely loaded). */
    public static boolean isVillageOnline(ServerLevel level, BlockPos center) {
        return level.m_143340_(center);
    }

    public static boolean isPlayerNear(ServerLevel level, BlockPos center) {
        for (ServerPlayer p : level.m_6907_())
            if (p.m_20275_(center.m_123341_() + 0.5, center.m_123342_(), center.m_123343_() + 0.5) < PLAYER_NEAR_RADIUS * PLAYER_NEAR_RADIUS) return true;
        return false;
    }

    /**
     * The builder of the faction's centre nearest the slot puts up a verified building there (a barracks when
     * there is one), its entrance toward that centre. False when the centre already has a worksite, nothing is
     * verified, the village can't pay or the build area can't be placed.
     */
    public static boolean dispatch(ServerLevel level, String factionID, BlockPos slot) {
        VillageFaction f = VillageFactionManager.getFaction(factionID);
        BlockPos center = VillageFactionManager.getNearestCenterOfFaction(level, f, slot);
        String key = chooseKey(level, slot, WorkerStructureProvider.Category.BARRACKS);
        if (center == null || key == null) return false;
        return VillageBuilderManager.startAt(level, f, center, slot, key, toward(slot, center), true) != null;
    }

    /** A random verified building (no production site) for {@code pos}, of category {@code prefer} when there is one. */
    public static String chooseKey(ServerLevel level, BlockPos pos, WorkerStructureProvider.Category prefer) {
        List<String> all = new ArrayList<>(), preferred = new ArrayList<>();
        for (WorkerStructureProvider.Candidate c : WorkerStructureProvider.candidates(level, pos)) {
            if (c.category == WorkerStructureProvider.Category.PRODUCTION || !StructureMetaStore.isVerified(c.key)) continue;
            all.add(c.key);
            if (c.category == prefer) preferred.add(c.key);
        }
        List<String> pool = preferred.isEmpty() ? all : preferred;
        return pool.isEmpty() ? null : pool.get(level.f_46441_.m_188503_(pool.size()));
    }

    /** Horizontal direction from {@code from} toward {@code to}, along the longer axis. */
    public static Direction toward(BlockPos from, BlockPos to) {
        int dx = to.m_123341_() - from.m_123341_(), dz = to.m_123343_() - from.m_123343_();
        return Math.abs(dx) >= Math.abs(dz) ? (dx > 0 ? Direction.EAST : Direction.WEST) : (dz > 0 ? Direction.SOUTH : Direction.NORTH);
    }
}
