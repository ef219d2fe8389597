package com.example.villagerecruits.economy;

import com.example.villagerecruits.data.VillageFactionSaveData;
import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;
import com.talhanation.recruits.entities.AbstractRecruitEntity;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.ForgeEventFactory;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Villagers of each centre as a number, for the time the centre is not loaded: recounted while
 * it is, drafted from while it is not (drafted villagers wait as pending recruits), and turned
 * into real recruits once the centre is loaded again.
 */
public final class VillagePopulationLedger {

    private static final ResourceLocation RECRUIT = ResourceLocation.fromNamespaceAndPath("recruits", "recruit");

    private VillagePopulationLedger() {}

    private static List<Villager> villagersAround(ServerLevel level, BlockPos center) {
        int r = VillageFactionManager.VILLAGE_RADIUS;
        return level.m_6443_(Villager.class, new AABB(center).m_82377_(r, 24, r), v -> v.m_6084_() && !v.m_6162_());
    }

    /** Villagers of the centre: counted live (and written to the ledger) while loaded, else the ledger. */
    public static int population(ServerLevel level, VillageFaction faction, BlockPos center) {
        long key = VillageFaction.centerKey(center);
        if (level.m_143340_(center)) {
            int live = villagersAround(level, center).size();
            faction.centerVillagerLedger.put(key, live);
            return live;
        }
        return faction.centerVillagerLedger.getOrDefault(key, 0);
    }

    /** Moves {@code n} ledger villagers of an offline centre to its pending recruits. */
    public static void draftOffline(ServerLevel level, VillageFaction faction, BlockPos center, int n) {
        long key = VillageFaction.centerKey(center);
        int pop = faction.centerVillagerLedger.getOrDefault(key, 0);
        int drafted = Math.min(n, pop);
        if (drafted <= 0) return;
        faction.centerVillagerLedger.put(key, pop - drafted);
        faction.centerPendingRecruits.merge(key, drafted, Integer::sum);
        VillageFactionSaveData.get(level).m_77762_();
    }

    /**
     * Turns the pending recruits of a loaded centre into recruits standing there, each taking the
     * place of one of its villagers; they join the village as they appear.
     */
    public static void materializePendingRecruits(ServerLevel level, VillageFaction faction, BlockPos center) {
        long key = VillageFaction.centerKey(center);
        int pending = faction.centerPendingRecruits.getOrDefault(key, 0);
        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(RECRUIT);
        if (pending <= 0 || type == null || !level.m_143340_(center)) return;
        List<Villager> villagers = villagersAround(level, center);
        for (int i = 0; i < pending; i++) {
            if (i < villagers.size()) villagers.get(i).m_142687_(Entity.RemovalReason.DISCARDED);
            Entity recruit = type.m_20615_(level);
            if (recruit == null) continue;
            recruit.m_7678_(center.m_123341_() + 0.5 + level.f_46441_.m_188503_(5) - 2, center.m_123342_() + 1,
                    center.m_123343_() + 0.5 + level.f_46441_.m_188503_(5) - 2, 0f, 0f);
            if (recruit instanceof AbstractRecruitEntity r) { // the set-up a conscript gets: weapon, morale, hunger, no despawn
                ForgeEventFactory.onFinalizeSpawn(r, level, level.m_6436_(r.m_20183_()), MobSpawnType.EVENT, null, null);
                r.initSpawn();
            }
            level.m_7967_(recruit);
        }
        faction.centerPendingRecruits.remove(key);
        population(level, faction, center);
        VillageFactionSaveData.get(level).m_77762_();
    }
}
