/*
 * Moves a faction's recruits between village groups. moveTroops reassigns loaded soldiers from one
 * centre's group to another's and sends them walking there, while relocateRecruit takes a single
 * recruit out of its group and teleports it beside the destination's patrol centre. Both look up
 * groups within 64 blocks of the given positions.
 */
package com.example.villagerecruits.npcgroups;

import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;
import com.example.villagerecruits.util.VRSpawn;
import com.example.villagerecruits.util.VRTeleport;
import com.talhanation.recruits.entities.AbstractRecruitEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

/** Moves a faction's soldiers from the garrison of one centre to another. */
public final class TroopMovementManager {

    private TroopMovementManager() {}

    /**
     * Sends up to {@code amount} loaded soldiers of the source garrison to the destination,
     * keeping {@code minGarrison} at home. Returns how many left.
     */
    public static int moveTroops(ServerLevel level, String factionId, BlockPos src, BlockPos dst, int amount, int minGarrison) {
        VillageNPCGroupManager.NPCGroup from = VillageNPCGroupManager.findVillageGroupNear(level, factionId, src, 64.0);
        VillageNPCGroupManager.NPCGroup to = VillageNPCGroupManager.findVillageGroupNear(level, factionId, dst, 64.0);
        VillageFaction faction = VillageFactionManager.getFaction(factionId);
        // Nothing moves when either position has no group nearby, when both positions resolve to
        // the same group, or when the faction is unknown.
        if (from == null || to == null || from == to || faction == null) return 0;
        VillageNPCGroupManager.pruneAndCountMembers(level, from);
        List<AbstractRecruitEntity> soldiers = new ArrayList<>();
        for (UUID id : from.members) {
            // Only members that are loaded, alive, on the faction roster and not non-soldier
            // recruits are candidates, so unloaded members never march.
            if (level.m_8791_(id) instanceof AbstractRecruitEntity r && r.m_6084_() && faction.recruits.contains(id)
                    && !VillageNPCGroupManager.isNonSoldierRecruit(r)) soldiers.add(r);
        }
        // n can be zero or negative: with 3 soldiers, minGarrison 5 and amount 10, n = min(10, -2)
        // = -2, so the loop does not run, no report is sent and 0 is returned.
        int n = Math.min(amount, soldiers.size() - minGarrison);
        for (int i = 0; i < n; i++) {
            AbstractRecruitEntity r = soldiers.get(i);
            from.members.remove(r.m_20148_());
            to.members.add(r.m_20148_());
            // Moved soldiers are ordered to travel at speed 1.0 to the block centre of the
            // destination's patrol centre rather than being teleported.
            r.m_21573_().m_26519_(to.patrolCenter.m_123341_() + 0.5, to.patrolCenter.m_123342_(), to.patrolCenter.m_123343_() + 0.5, 1.0);
        }
        if (n > 0) VillageSquadManager.report(level, factionId, from.patrolCenter, n + " soldier(s) march from " + src.m_123344_() + " to " + dst.m_123344_());
        return Math.max(0, n);
    }

    /** Rehouses one recruit at another centre of its faction, at once. */
    public static boolean relocateRecruit(ServerLevel level, String factionId, AbstractRecruitEntity recruit, BlockPos dest) {
        VillageNPCGroupManager.NPCGroup to = VillageNPCGroupManager.findVillageGroupNear(level, factionId, dest, 64.0);
        if (to == null || recruit == null || !recruit.m_6084_()) return false;
        VillageNPCGroupManager.removeMember(level, factionId, null, recruit.m_20148_());
        to.members.add(recruit.m_20148_());
        // The landing spot lies about 4 blocks from the patrol centre in a random direction, with
        // the angle drawn from 0 to 2π.
        BlockPos spot = VRSpawn.deploySpotAround(level, to.patrolCenter, 4.0, level.f_46441_.m_188500_() * Math.PI * 2.0);
        VRTeleport.hardTeleport(level, recruit, spot.m_123341_() + 0.5, spot.m_123342_(), spot.m_123343_() + 0.5);
        return true;
    }
}
