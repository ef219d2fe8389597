package com.example.villagerecruits.rebellion;

import com.example.villagerecruits.assessment.FactionAssessment;
import com.example.villagerecruits.assessment.FactionAssessmentManager;
import com.example.villagerecruits.config.VRConfig;
import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;
import com.example.villagerecruits.npcgroups.AttackGroupManager;
import com.example.villagerecruits.npcgroups.VillageNPCGroupManager;
import com.talhanation.recruits.FactionEvent;
import com.talhanation.recruits.entities.AbstractRecruitEntity;

import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Player-driven rebellion.
 *
 * A player belonging to a village faction may ask the local Leader to rise
 * against it. The Leader agrees only if the village's rebellion score passes
 * the threshold and the player already commands enough of their own recruits
 * ({@link #countOwnedRecruits}).
 *
 * On assent the player is sent to found a new faction. This manager reserves
 * the parent faction (blocking AI rebellion against it) for a window of
 * {@code PLAYER_REBEL_ACCEPT_EXPIRY_TICKS}. If that window elapses before the
 * player creates a faction, the reservation is released.
 *
 * Once the player creates a faction, the Leader and a portion of the garrison
 * defect and are deployed as attackers against the village.
 */
@Mod.EventBusSubscriber(modid = "village_recruits")
public final class PlayerRebellionManager {

    private PlayerRebellionManager() {}

    // Players whose ask was granted, awaiting faction creation. uuid → entry.
    private static final java.util.Map<UUID, Pending> PENDING =
            new java.util.HashMap<>();
    // Parent factions reserved for a player rebellion. parentId → expiryTick.
    private static final java.util.Map<String, Long> RESERVED =
            new java.util.HashMap<>();
    // Cooldown set once a revolt starts. parentId → ready tick.
    private static final java.util.Map<String, Long> PARENT_COOLDOWN =
            new java.util.HashMap<>();

    /**
     * Snapshot taken when the ask is granted. The score later sizes the defector count, and
     * villageCenter is where the group is searched for again once the faction exists.
     */
    private static final class Pending {
        final String parentId;
        final net.minecraft.core.BlockPos villageCenter;
        final double score;
        final long expiryTick;

        Pending(String parentId, net.minecraft.core.BlockPos villageCenter, double score, long expiryTick) {
            this.parentId = parentId;
            this.villageCenter = villageCenter;
            this.score = score;
            this.expiryTick = expiryTick;
        }
    }

    // ── The ask ───────────────────────────────────────────────────────── //

    public static void requestRebellion(ServerPlayer player) {
        if (player == null) return;
        if (!VRConfig.COMMON.LEADER_REBEL_ENABLED.get()) {
            reply(player, "I'll hear no talk of rebellion.");
            return;
        }

        net.minecraft.server.level.ServerLevel level = player.m_284548_();
        VillageFaction parent = VillageFactionManager.getFactionForPlayer(player);
        // Only ids with the "village_" prefix qualify. Those with "village_rebel_" are excluded,
        // so a rebel faction's own members cannot start a further player rebellion from it.
        if (parent == null || parent.id == null
                || !parent.id.startsWith("village_")
                || parent.id.startsWith("village_rebel_")) {
            reply(player, "You are not one of ours.");
            return;
        }

        VillageNPCGroupManager.NPCGroup group = VillageNPCGroupManager.findVillageGroupNear(
                level, parent.id, player.m_20183_(), SEARCH_RADIUS);
        if (group == null) {
            reply(player, "Stand in one of our villages if you mean to raise its men.");
            return;
        }
        // ensureLeader may still leave the leader unset, so the null test is repeated.
        if (group.leader == null) VillageNPCGroupManager.ensureLeader(level, group);
        if (group.leader == null) {
            reply(player, "There is no one here fit to lead an uprising.");
            return;
        }

        // Without a patrol centre, the player's position stands in for the village centre. That
        // same point drives the capital test and is stored in Pending.
        net.minecraft.core.BlockPos center = (group.patrolCenter != null)
                ? group.patrolCenter : player.m_20183_();
        if (isCapital(parent, center)) {
            reply(player, "This is the heart of our faction. I'll not raise a rebellion in the capital.");
            return;
        }

        long now = level.m_46467_();

        // Recompute the assessment if none is cached yet.
        FactionAssessment assess = FactionAssessmentManager.get(parent.id);
        if (assess == null) {
            FactionAssessmentManager.forceRecompute(level);
            assess = FactionAssessmentManager.get(parent.id);
        }
        // The score is computed before any gate so every decline below can attach the full report.
        RebellionScore.Result score = RebellionScore.compute(level, parent, center, group, assess);

        double threshold = VRConfig.COMMON.PLAYER_REBEL_THRESHOLD.get();

        // Parent already in revolt or reserved by a pending player rebellion?
        if (VillageRebellionManager.hasRebellionFor(parent.id) || (RESERVED.containsKey(parent.id) && !PENDING.containsKey(player.m_20148_()))) {
            decline(player, "Our people are already in revolt. One uprising at a time.", score, threshold, center);
            return;
        }

        // Cooldown after a previous player rebellion started.
        Long cd = PARENT_COOLDOWN.get(parent.id);
        if (cd != null && now < cd) {
            decline(player, "The moment has passed. The men need time before they'll rise again.", score, threshold, center);
            return;
        }

        // Already pending? Re-prompt.
        if (PENDING.containsKey(player.m_20148_())) {
            reply(player, "Go — raise your banner and found your faction. The men await.");
            return;
        }

        // Demand a personal standing army.
        int owned = countOwnedRecruits(level, player, OWNED_SCAN_RADIUS);
        int minOwned = VRConfig.COMMON.PLAYER_REBEL_MIN_RECRUITS.get();
        if (owned < minOwned) {
            decline(player, "You bring too few soldiers of your own (" + owned
                    + " of " + minOwned + "). Come back when you command at least "
                    + minOwned + ".", score, threshold, center);
            return;
        }

        // Are the men even ready to rise? (re-check the trigger score)
        if (score.total < threshold) {
            decline(player, "The men are content enough here. I'll not risk their "
                    + "necks for " + score.reason() + ".", score, threshold, center);
            return;
        }

        // ── Granted. Reserve and send them to make their faction. ───── //
        long expiry = now + VRConfig.COMMON.PLAYER_REBEL_ACCEPT_EXPIRY_TICKS.get();
        PENDING.put(player.m_20148_(), new Pending(parent.id, center, score.total, expiry));
        VillageRebellionManager.reserveExternalRebellion(parent.id);
        RESERVED.put(parent.id, expiry);

        reply(player, "Aye. The men are with you. Raise your banner and found "
                + "your faction — then we rise!");
        // The grant stands even if the edit screen cannot be opened; the player is only told to
        // create the faction by hand.
        try {
            com.talhanation.recruits.FactionEvents.openTeamEditScreen(player);
        } catch (Throwable t) {
            reply(player, "(Raise a banner and create your faction to begin.)");
        }
    }

    // ── Faction created by this player → launch the revolt ──────────── //

    @SubscribeEvent
    public static void onFactionCreated(FactionEvent.Created event) {
        ServerPlayer creator = event.getCreator();
        if (creator == null) return;
        if (event.isCanceled()) return;
        // The entry is removed before any check, so it is consumed exactly once. A later faction
        // created by the same player finds nothing and does nothing.
        Pending p = PENDING.remove(creator.m_20148_());
        if (p == null) return;

        net.minecraft.server.level.ServerLevel level = event.getLevel();
        String newId = event.getFaction() != null ? event.getFaction().getStringID() : null;
        long now = level.m_46467_();

        // Expiry is checked here too, since creation can land after the deadline before tick() has
        // cleared it. The comparison is strict, so creation on the expiry tick itself still
        // counts.
        if (newId == null || now > p.expiryTick) {
            // No faction id, or the window lapsed → release.
            releaseParent(p.parentId, now);
            reply(creator, "You took too long. The moment for rebellion has passed.");
            return;
        }

        startRebellion(level, creator, newId, p, now);
    }

    private static void startRebellion(net.minecraft.server.level.ServerLevel level,
                                        ServerPlayer player, String newId,
                                        Pending p, long now) {
        VillageFaction parent = VillageFactionManager.getFaction(p.parentId);
        if (parent == null) {
            releaseParent(p.parentId, now);
            reply(player, "There is no longer anyone to rebel against.");
            return;
        }
        // The capital is re-tested because the parent's centre may have moved during the accept
        // window.
        if (isCapital(parent, p.villageCenter)) {
            releaseParent(p.parentId, now);
            reply(player, "That village is now the heart of the faction — the rebellion cannot take root there.");
            return;
        }

        // This search uses 64 blocks around the stored village centre, tighter than the 96 around
        // the player used when asking.
        VillageNPCGroupManager.NPCGroup group = VillageNPCGroupManager.findVillageGroupNear(
                level, p.parentId, p.villageCenter, 64.0);
        if (group == null || group.members.isEmpty()) {
            releaseParent(p.parentId, now);
            reply(player, "The uprising fizzled — there was no one left to rally.");
            return;
        }
        if (group.leader == null) VillageNPCGroupManager.ensureLeader(level, group);

        // The count after pruning decides viability; a group with listed but pruned-away members
        // releases the parent here.
        int garrison = VillageNPCGroupManager.pruneAndCountMembers(level, group);
        if (garrison <= 0) {
            releaseParent(p.parentId, now);
            reply(player, "The uprising fizzled — there was no one left to rally.");
            return;
        }

        // The parent is the enemy of the rebel faction.
        var diplo = com.talhanation.recruits.FactionEvents.recruitsDiplomacyManager;
        if (diplo != null) {
            // Relations are set in both directions so each side sees the other as ENEMY.
            diplo.setRelation(newId, p.parentId,
                    com.talhanation.recruits.world.RecruitsDiplomacyManager.DiplomacyStatus.ENEMY, level);
            diplo.setRelation(p.parentId, newId,
                    com.talhanation.recruits.world.RecruitsDiplomacyManager.DiplomacyStatus.ENEMY, level);
        }

        java.util.UUID leaderId = group.leader;
        double maxFrac = VRConfig.COMMON.PLAYER_REBEL_MAX_DEFECTOR_FRACTION.get();
        // Example: score 0.8, max fraction 0.5, garrison 11 gives round(0.4 × 10) = 4 extra
        // defectors besides the leader.
        int extra = computeExtra(p.score * maxFrac, garrison);
        List<java.util.UUID> extras = pickDefectors(group, leaderId, extra);

        // Staging point 45 blocks out from the village centre in a random direction
        net.minecraft.core.BlockPos staging = com.example.villagerecruits.util.VRSpawn.deploySpotAround(
            level, p.villageCenter, 45.0, level.f_46441_.m_188500_() * Math.PI * 2);
        // Fallback staging point is 24 blocks along +x from the village centre.
        if (staging == null) staging = p.villageCenter.m_7918_(24, 0, 0);

        VillageNPCGroupManager.defectMembers(level, p.parentId, newId, group,
                leaderId, extras, staging);

        // Leader and defectors become attackers
        List<java.util.UUID> allDefectors = new java.util.ArrayList<>();
        // The leader can still be null if ensureLeader found no one; then only the extras attack.
        if (leaderId != null) allDefectors.add(leaderId);
        allDefectors.addAll(extras);
        AttackGroupManager.deployAsAttackers(level, newId, allDefectors, p.villageCenter);
        
        // Register the attack with AssaultManager
        com.example.villagerecruits.diplomacy.AssaultManager.recordAttack(newId, p.parentId, now);

        // Announce the attack
        try {
            com.example.villagerecruits.announce.VillageAnnouncer.announceAttack(level, newId, p.parentId, p.villageCenter);
        } catch (Throwable ignored) {}

        // Keep the parent reserved for the battle window, then start the cooldown.
        RESERVED.put(p.parentId, now + BATTLE_WINDOW);
        PARENT_COOLDOWN.put(p.parentId, now
                + VRConfig.COMMON.PLAYER_REBEL_COOLDOWN_TICKS.get());

        reply(player, "The revolt has begun! Lead your people and take the village!");
    }

    // ── Expiry / cleanup ──────────────────────────────────────────────── //

    public static void tick(ServerLevel level) {
        long now = level.m_46467_();

        // Release timed-out pending asks.
        java.util.Iterator<java.util.Map.Entry<UUID, Pending>> it = PENDING.entrySet().iterator();
        while (it.hasNext()) {
            Pending p = it.next().getValue();
            if (now > p.expiryTick) {
                it.remove();
                releaseParent(p.parentId, now);
            }
        }

        // Drop expired reservations so they don't block forever.
        java.util.Iterator<java.util.Map.Entry<String, Long>> rit = RESERVED.entrySet().iterator();
        while (rit.hasNext()) {
            java.util.Map.Entry<String, Long> e = rit.next();
            if (now > e.getValue()) {
                VillageRebellionManager.releaseExternalRebellion(e.getKey());
                rit.remove();
            }
        }
    }

    /** Remove the external reservation on the parent faction. */
    private static void releaseParent(String parentId, long now) {
        RESERVED.remove(parentId);
        VillageRebellionManager.releaseExternalRebellion(parentId);
    }

    // ── Helpers ───────────────────────────────────────────────────────── //

    private static boolean isCapital(VillageFaction parent, net.minecraft.core.BlockPos center) {
        // Missing data means "not the capital", letting the request continue.
        if (parent == null || parent.center == null || center == null) return false;
        double dx = parent.center.m_123341_() - center.m_123341_();
        double dz = parent.center.m_123343_() - center.m_123343_();
        // Horizontal distance only, Y ignored, compared squared. Example: dx 10, dz 12 gives 244 ≤
        // 256, so it counts as the capital.
        return (dx * dx + dz * dz) <= (16.0 * 16.0);
    }

    /** extra defectors = round(fraction · (garrison − 1)), clamped to [0, garrison − 1]. */
    private static int computeExtra(double fraction, int garrison) {
        // The leader is excluded from the garrison − 1 pool, so leader plus extras never exceeds
        // the garrison.
        int extra = (int) Math.round(fraction * (garrison - 1));
        if (extra < 0) extra = 0;
        if (extra > garrison - 1) extra = garrison - 1;
        return extra;
    }

    /** Takes up to {@code extra} members other than the leader, in group order. */
    private static List<java.util.UUID> pickDefectors(VillageNPCGroupManager.NPCGroup group,
                                                      java.util.UUID leaderId, int extra) {
        List<java.util.UUID> out = new java.util.ArrayList<>();
        if (extra <= 0) return out;
        // Defectors are the first members in group order, not a random pick.
        for (java.util.UUID id : group.members) {
            if (id.equals(leaderId)) continue;
            out.add(id);
            if (out.size() >= extra) break;
        }
        return out;
    }

    private static void decline(ServerPlayer player, String text,
                                RebellionScore.Result score, double threshold,
                                net.minecraft.core.BlockPos center) {
        reply(player, text);
        RebellionReport.send(player, score, threshold,
                "the village at " + center.m_123341_() + ", " + center.m_123343_());
    }

    /**
     * Count alive recruits in {@code radius} blocks of the player whose owner
     * is the player. Used to gate a player's rebellion request.
     */
    private static int countOwnedRecruits(ServerLevel level, ServerPlayer player, double radius) {
        UUID pid = player.m_20148_();
        // The box grows by the radius on every axis, so this is a cube, not a sphere. Recruits
        // near its corners, beyond 128 blocks in straight-line distance, still count.
        net.minecraft.world.phys.AABB box = player.m_20191_().m_82400_(radius);
        List<AbstractRecruitEntity> list = level.m_6443_(AbstractRecruitEntity.class, box,
                r -> r.m_6084_() && pid.equals(r.getOwnerUUID()));
        return list.size();
    }

    private static void reply(ServerPlayer player, String text) {
        player.m_213846_(Component.m_237113_("[Leader] ")
                .m_130940_(ChatFormatting.GOLD)
                .m_7220_(Component.m_237113_(text).m_130940_(ChatFormatting.YELLOW)));
    }

    /** Scan radius for "my armies" — generous so a player's own flock counts. */
    private static final double OWNED_SCAN_RADIUS = 128.0;

    /** Length in ticks of the reservation held once a revolt starts. */
    private static final long BATTLE_WINDOW = 6000L;

    /**
     * Radius around the player's position for finding the village group when asking.
     */
    private static final double SEARCH_RADIUS = 96.0;
}
