package com.example.villagerecruits.claim;

import com.example.villagerecruits.data.VillageFactionSaveData;
import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;
import com.example.villagerecruits.npcgroups.VillageNPCGroupManager;
import com.talhanation.workers.entities.AbstractWorkerEntity;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Team;

/**
 * The civilians of a centre pass with it to another faction. Its villagers are members of the centre's
 * group, which {@link VillageNPCGroupManager#transferCenterGroup} moves; here its workers follow (the
 * village's own join the new group, hired ones change team) and so do its population ledgers, which
 * stand for the villagers while the centre is unloaded.
 */
public final class VillageCivilianTransfer {

    private VillageCivilianTransfer() {}

    public static void transfer(ServerLevel level, String oldId, String newId, BlockPos center) {
        VillageFaction from = VillageFactionManager.getFaction(oldId);
        VillageFaction to = VillageFactionManager.getFaction(newId);
        if (to == null) return;
        VillageNPCGroupManager.NPCGroup group = VillageNPCGroupManager.findVillageGroupNear(level, newId, center, 64.0D);
        PlayerTeam team = level.m_6188_().m_83489_(newId);
        int r = VillageFactionManager.VILLAGE_RADIUS;
        for (AbstractWorkerEntity w : level.m_45976_(AbstractWorkerEntity.class, new AABB(center).m_82377_(r, 24, r))) {
            Team t = w.m_5647_();
            boolean member = oldId.equals(w.getPersistentData().m_128461_("VillageFactionID"));
            if (!member && (t == null || !oldId.equals(t.m_5758_()))) continue;
            if (from != null) from.recruits.remove(w.m_20148_());
            if (member && group != null) {
                VillageNPCGroupManager.join(level, to, group, w);
                continue;
            }
            if (team != null) level.m_6188_().m_6546_(w.m_6302_(), team);
            if (member) {
                w.getPersistentData().m_128359_("VillageFactionID", newId);
                to.recruits.add(w.m_20148_());
            }
        }
        if (from != null) {
            long key = VillageFaction.centerKey(center);
            move(from.centerVillagerLedger, to.centerVillagerLedger, key);
            move(from.centerPendingRecruits, to.centerPendingRecruits, key);
            move(from.centerBedLedger, to.centerBedLedger, key);
            move(from.centerPopulationCaps, to.centerPopulationCaps, key);
        }
        VillageFactionSaveData.get(level).m_77762_();
    }

    private static void move(Map<Long, Integer> from, Map<Long, Integer> to, long key) {
        Integer v = from.remove(key);
        if (v != null) to.put(key, v);
    }
}
