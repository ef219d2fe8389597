package com.example.villagerecruits.network;

import com.example.villagerecruits.claim.VillageClaimIntegration;
import com.example.villagerecruits.economy.materials.ResourceFamily;
import com.example.villagerecruits.economy.materials.VillageMaterialStock;
import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;
import com.example.villagerecruits.npcgroups.VillageNPCGroupManager;
import com.talhanation.recruits.FactionEvents;
import com.talhanation.recruits.entities.AbstractRecruitEntity;
import com.talhanation.recruits.world.RecruitsDiplomacyManager.DiplomacyStatus;
import com.talhanation.recruits.world.RecruitsFaction;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.scores.Team;

/** Server-side questions the packets and the economy ask about players, centres and garrisons. */
public final class VRQueries {

    private VRQueries() {}

    /** The id of the player's faction (its team, when that is a Recruits faction), or null. */
    public static String viewerId(ServerPlayer player) {
        Team team = player.m_5647_();
        if (team == null || FactionEvents.recruitsFactionManager.getFactionByStringID(team.m_5758_()) == null) return null;
        return team.m_5758_();
    }

    /** True when the player leads their faction. */
    public static boolean isTeamLeader(ServerPlayer player) {
        String id = viewerId(player);
        RecruitsFaction faction = id == null ? null : FactionEvents.recruitsFactionManager.getFactionByStringID(id);
        return faction != null && player.m_20148_().equals(faction.getTeamLeaderUUID());
    }

    /** True when the claim at {@code pos} belongs to the faction. */
    public static boolean isOwnCenter(ServerLevel level, String factionId, BlockPos pos) {
        return factionId != null && factionId.equals(VillageClaimIntegration.getFactionIdAt(level, pos));
    }

    public static String factionIdAtCenter(ServerLevel level, BlockPos pos) {
        return VillageClaimIntegration.getFactionIdAt(level, pos);
    }

    /** Recruits of the faction garrisoned at a centre (its group's members on the faction roster, and its pending drafts), loaded or not. */
    public static int countRecruitsAtCenter(ServerLevel level, String factionId, BlockPos center) {
        VillageFaction faction = VillageFactionManager.getFaction(factionId);
        VillageNPCGroupManager.NPCGroup group = VillageNPCGroupManager.findVillageGroupNear(level, factionId, center, 64.0);
        if (faction == null || group == null) return 0;
        int n = faction.centerPendingRecruits.getOrDefault(VillageFaction.centerKey(center), 0);
        synchronized (VillageFactionManager.FACTION_LOCK) {
            for (UUID id : group.members) if (faction.recruits.contains(id)) n++;
        }
        return n;
    }

    /** Living recruits of the faction loaded around a centre. */
    public static int countLoadedRecruitsAtCenter(ServerLevel level, String factionId, BlockPos center) {
        AABB box = new AABB(center).m_82377_(VillageFactionManager.VILLAGE_RADIUS, 24, VillageFactionManager.VILLAGE_RADIUS);
        return level.m_6443_(AbstractRecruitEntity.class, box,
                r -> r.m_6084_() && factionId.equals(r.getPersistentData().m_128461_("VillageFactionID"))).size();
    }

    /** The viewer's faction readout: villages held, economy points, expansion fund. */
    public static S2COverviewData buildOverview(ServerLevel level, String viewerId) {
        VillageFaction f = VillageFactionManager.getFaction(viewerId);
        return new S2COverviewData(VillageClaimIntegration.getCentersForFaction(level, viewerId).size(),
                f == null ? 0 : f.economyPoints, f == null ? 0 : f.expansionPoints);
    }

    /** A marker on every faction village centre, with its garrison and its relation to the viewer. */
    public static S2CMarkerData buildMarkers(ServerLevel level, String viewerId) {
        List<Marker> markers = new ArrayList<>();
        VillageClaimIntegration.getAllCentersWithFactions(level).forEach((center, id) -> {
            VillageFaction f = VillageFactionManager.getFaction(id);
            markers.add(new Marker(center, id, countRecruitsAtCenter(level, id, center), relation(viewerId, id),
                    f != null && center.equals(f.center)));
        });
        return new S2CMarkerData(markers);
    }

    private static byte relation(String viewerId, String id) {
        if (id.equals(viewerId)) return Marker.REL_OWN;
        if (viewerId == null) return Marker.REL_NEUTRAL;
        DiplomacyStatus s = FactionEvents.recruitsDiplomacyManager.getRelation(viewerId, id);
        return s == DiplomacyStatus.ENEMY ? Marker.REL_ENEMY : s == DiplomacyStatus.ALLY ? Marker.REL_ALLY : Marker.REL_NEUTRAL;
    }

    /** The viewer's faction stock of each construction family against its cap, and its equipment counters. */
    public static S2CMaterialsData buildMaterials(ServerLevel level, String viewerId) {
        VillageFaction f = VillageFactionManager.getFaction(viewerId);
        return new S2CMaterialsData(VillageMaterialStock.get(f, ResourceFamily.WOOD), VillageMaterialStock.get(f, ResourceFamily.STONE),
                VillageMaterialStock.get(f, ResourceFamily.SAND), VillageMaterialStock.get(f, ResourceFamily.WOOL),
                VillageMaterialStock.capFor(level, f), f == null ? new TreeMap<>() : new TreeMap<>(f.oreCounts));
    }
}
