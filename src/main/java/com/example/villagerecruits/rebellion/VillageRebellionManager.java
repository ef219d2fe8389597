package com.example.villagerecruits.rebellion;

import com.example.villagerecruits.announce.VillageAnnouncer;
import com.example.villagerecruits.assessment.FactionAssessmentManager;
import com.example.villagerecruits.config.VRConfig;
import com.example.villagerecruits.data.RebellionData;
import com.example.villagerecruits.diplomacy.AssaultManager;
import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;
import com.example.villagerecruits.npcgroups.AttackGroupManager;
import com.example.villagerecruits.npcgroups.VillageNPCGroupManager;
import com.example.villagerecruits.util.VRSpawn;
import com.talhanation.recruits.FactionEvents;
import com.talhanation.recruits.entities.AbstractRecruitEntity;
import com.talhanation.recruits.world.RecruitsDiplomacyManager.DiplomacyStatus;
import com.talhanation.recruits.world.RecruitsFaction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * AI rebellions: a discontented village away from its faction's capital (its {@link RebellionScore} at or
 * above {@code PLAYER_REBEL_THRESHOLD}) rises. Its leader and part of its garrison defect to a new rebel band
 * {@code village_rebel_<x>_<z>}, at war with the parent, and march on the village. One uprising per parent at
 * a time; a parent reserved for a player's rebellion is left alone; a village that rose rests for
 * {@code PLAYER_REBEL_COOLDOWN_TICKS} (per-centre cooldowns in {@link RebellionData}).
 */
@Mod.EventBusSubscriber(modid = "village_recruits")
public final class VillageRebellionManager {

    /** Ticks between two looks at the villages' discontent. */
    static final int CHECK_INTERVAL = 1200;
    /** Ticks a rising counts as in progress against its parent. */
    static final long BATTLE_WINDOW = 6000L;

    /** Parent id → tick its rising stops counting as in progress. */
    private static final Map<String, Long> ACTIVE = new HashMap<>();
    /** Parents reserved by a player's rebellion. */
    private static final Set<String> EXTERNAL = new HashSet<>();

    private VillageRebellionManager() {}

    public static boolean hasRebellionFor(String parentId) {
        return ACTIVE.containsKey(parentId);
    }

    public static void reserveExternalRebellion(String parentId) {
        EXTERNAL.add(parentId);
    }

    public static void releaseExternalRebellion(String parentId) {
        EXTERNAL.remove(parentId);
    }

    /** The nearest village faction's village nearest to {@code pos} rises now, {@code fraction} of its garrison with it. */
    public static String forceRebellion(ServerLevel level, BlockPos pos, double fraction) {
        VillageFaction parent = VillageFactionManager.getNearestValidAttackerFaction(level, pos);
        if (parent == null) return "No village faction near you.";
        return rise(level, parent, VillageFactionManager.getNearestCenterOfFaction(level, parent, pos), fraction);
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        ServerLevel level = event.getServer().m_129783_();
        long now = level.m_46467_();
        ACTIVE.values().removeIf(until -> now > until);
        if (event.getServer().m_129921_() % CHECK_INTERVAL != 0) return;
        double threshold = VRConfig.COMMON.PLAYER_REBEL_THRESHOLD.get();
        RebellionData cooldowns = RebellionData.get(level);
        for (VillageFaction f : VillageFactionManager.getAllFactions()) {
            if (!f.id.startsWith("village_") || f.id.startsWith("village_rebel_")
                    || hasRebellionFor(f.id) || EXTERNAL.contains(f.id)) continue;
            for (BlockPos c : new ArrayList<>(f.additionalCenters)) { // never the capital
                if (cooldowns.isOnCooldown(c, now)) continue;
                VillageNPCGroupManager.NPCGroup g = VillageNPCGroupManager.findVillageGroupNear(level, f.id, c, 64.0);
                RebellionScore.Result s = RebellionScore.compute(level, f, c, g, FactionAssessmentManager.get(f.id));
                if (g == null || s.total < threshold) continue;
                rise(level, f, c, s.total * VRConfig.COMMON.PLAYER_REBEL_MAX_DEFECTOR_FRACTION.get());
                break;
            }
        }
    }

    /** The leader and {@code fraction} of the soldiers of the village at {@code center} turn on {@code parent}. */
    static String rise(ServerLevel level, VillageFaction parent, BlockPos center, double fraction) {
        VillageNPCGroupManager.NPCGroup group = center == null ? null
                : VillageNPCGroupManager.findVillageGroupNear(level, parent.id, center, 64.0);
        if (group == null) return "No village of " + parent.id + " near you.";
        VillageNPCGroupManager.ensureLeader(level, group);
        List<UUID> soldiers = new ArrayList<>();
        for (UUID id : group.members) {
            if (!id.equals(group.leader) && level.m_8791_(id) instanceof AbstractRecruitEntity r && r.m_6084_()
                    && !VillageNPCGroupManager.isNonSoldierRecruit(r)) soldiers.add(id);
        }
        List<UUID> extras = new ArrayList<>(soldiers.subList(0, (int) Math.round(fraction * soldiers.size())));
        if (group.leader == null && extras.isEmpty()) return "No one in " + parent.id + " is left to rise.";

        long now = level.m_46467_();
        String rebelId = "village_rebel_" + center.m_123341_() + "_" + center.m_123343_();
        if (VillageFactionManager.getFaction(rebelId) != null) rebelId += "_" + now;
        RecruitsFaction old = FactionEvents.recruitsFactionManager.getFactionByStringID(parent.id);
        VillageFaction rebels = VillageFactionManager.mintAiFaction(level, rebelId,
                VillageFactionManager.getVillageOwnerName(rebelId), old == null ? null : old.getTeamColor());
        if (rebels == null) return "The rebels could not form a faction " + rebelId + ".";
        FactionEvents.recruitsDiplomacyManager.setRelation(rebelId, parent.id, DiplomacyStatus.ENEMY, level);
        FactionEvents.recruitsDiplomacyManager.setRelation(parent.id, rebelId, DiplomacyStatus.ENEMY, level);

        UUID leader = group.leader;
        BlockPos staging = VRSpawn.deploySpotAround(level, center, 45.0, level.f_46441_.m_188500_() * Math.PI * 2);
        VillageNPCGroupManager.defectMembers(level, parent.id, rebelId, group, leader, extras, staging);
        List<UUID> all = new ArrayList<>(extras);
        if (leader != null) all.add(0, leader);
        AttackGroupManager.deployAsAttackers(level, rebelId, all, center);
        AssaultManager.recordAttack(rebelId, parent.id, now);
        VillageAnnouncer.announceAttack(level, rebelId, parent.id, center);
        ACTIVE.put(parent.id, now + BATTLE_WINDOW);
        RebellionData.get(level).setCooldown(center, now + VRConfig.COMMON.PLAYER_REBEL_COOLDOWN_TICKS.get());
        return "Rebellion at " + center.m_123341_() + " " + center.m_123343_() + ": " + rebelId + " rises against "
                + parent.id + " with " + all.size() + " men.";
    }
}
