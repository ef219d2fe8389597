/*
 * Builds a snapshot per claiming faction (garrison size at each centre, plus enemies, allies and
 * factions within reach) and keeps it in a static map that get reads. forceRecompute fills a fresh
 * map and swaps it in only at the end. onServerTick runs the recompute first and launchAutoAttacks
 * second, because the attack pass decides only from ASSESSMENTS. launchAutoAttacks pairs each
 * faction's eligible centres with enemy centres and hands the single closest pair to
 * AssaultManager.
 */
package com.example.villagerecruits.assessment;

import com.example.villagerecruits.claim.VillageClaimIntegration;
import com.example.villagerecruits.config.VRConfig;
import com.example.villagerecruits.diplomacy.AssaultManager;
import com.example.villagerecruits.diplomacy.AttackLockManager;
import com.example.villagerecruits.faction.PlayerAutoOrders;
import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;
import com.example.villagerecruits.npcgroups.VillageNPCGroupManager;
import com.talhanation.recruits.FactionEvents;
import com.talhanation.recruits.world.RecruitsDiplomacyManager.DiplomacyStatus;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** One assessment per faction holding claims, recomputed every minute and on demand; each recompute is followed by the factions' own assaults. */
@Mod.EventBusSubscriber(modid = "village_recruits")
public final class FactionAssessmentManager {

    /**
     * Divisor for the value onServerTick reads from the server; a recompute and attack round runs
     * when that value is a multiple of it.
     */
    private static final int RECOMPUTE_INTERVAL = 1200;
    /**
     * Replaced as a whole by forceRecompute; launchAutoAttacks and inAssault read only this map.
     */
    private static final Map<String, FactionAssessment> ASSESSMENTS = new HashMap<>();

    private FactionAssessmentManager() {}

    public static FactionAssessment get(String factionId) {
        return ASSESSMENTS.get(factionId);
    }

    public static void forceRecompute(ServerLevel level) {
        Map<String, FactionAssessment> next = new HashMap<>();
        for (Map.Entry<BlockPos, String> e : VillageClaimIntegration.getAllCentersWithFactions(level).entrySet()) {
            // Several centres of one faction share one assessment, so each faction's garrisons
            // gather all its centres.
            FactionAssessment a = next.computeIfAbsent(e.getValue(), FactionAssessment::new);
            // Not null here, since getAllCentersWithFactions skips claims whose owner has no
            // faction.
            VillageFaction f = VillageFactionManager.getFaction(e.getValue());
            // A centre with no group of the faction within 24 blocks gets a garrison of 0.
            VillageNPCGroupManager.NPCGroup g = VillageNPCGroupManager.findVillageGroupNear(level, f.id, e.getKey(), 24.0);
            int soldiers = 0;
            // Counts members that are the faction's recruits, leader excluded; members {L, a, b,
            // c} with recruits {L, a, b} give 2.
            if (g != null) for (UUID id : g.members) if (f.recruits.contains(id) && !id.equals(g.leader)) soldiers++;
            a.garrisons.put(e.getKey(), soldiers);
        }
        // Compared with reach squared below, as the position distance call is compared with reach
        // * reach.
        double reach = VillageFactionManager.NEAREST_MAX_DISTANCE;
        for (FactionAssessment a : next.values()) {
            for (FactionAssessment b : next.values()) {
                if (a == b) continue;
                DiplomacyStatus s = FactionEvents.recruitsDiplomacyManager.getRelation(a.factionId, b.factionId);
                if (s == DiplomacyStatus.ENEMY) a.enemies.add(b.factionId);
                if (s == DiplomacyStatus.ALLY) a.allies.add(b.factionId);
                // One pair of centres, one from each faction, within reach is enough to mark b as
                // nearby for a.
                if (a.garrisons.keySet().stream().anyMatch(c -> b.garrisons.keySet().stream()
                        .anyMatch(o -> o.m_123331_(c) <= reach * reach))) a.nearbyFactions.add(b.factionId);
            }
        }
        // Filled only after all relations are built, so get never returns a partly built
        // assessment.
        ASSESSMENTS.clear();
        ASSESSMENTS.putAll(next);
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Recomputing before attacking matters: launchAutoAttacks trusts enemies, nearbyFactions
        // and garrisons as they stand in ASSESSMENTS.
        if (event.phase == TickEvent.Phase.END && event.getServer().m_129921_() % RECOMPUTE_INTERVAL == 0) {
            forceRecompute(event.getServer().m_129783_());
            launchAutoAttacks(event.getServer().m_129783_());
        }
    }

    /**
     * Each faction at war with a faction within reach, and not already in an assault, sends one (the random party) from a
     * centre that may attack on its own and holds at least the smallest party, on the nearest enemy centre no other faction holds.
     */
    static void launchAutoAttacks(ServerLevel level) {
        long now = level.m_46467_();
        // The smallest garrison a centre needs before it can be the source of an automatic
        // assault.
        int party = VRConfig.COMMON.ATTACK_MIN_ATTACKERS.get();
        for (FactionAssessment a : ASSESSMENTS.values()) {
            if (inAssault(level, a, now)) continue;
            BlockPos from = null, to = null;
            String target = null;
            // Starting at reach squared keeps only targets within reach; a tie at equal distance
            // replaces the earlier pick, since only d > best is skipped.
            double best = VillageFactionManager.NEAREST_MAX_DISTANCE * VillageFactionManager.NEAREST_MAX_DISTANCE;
            for (String e : a.enemies) {
                if (!a.nearbyFactions.contains(e)) continue;
                for (Map.Entry<BlockPos, Integer> own : a.garrisons.entrySet()) {
                    if (own.getValue() < party || !PlayerAutoOrders.allowsAutoAttack(level, a.factionId, own.getKey())) continue;
                    // Present in ASSESSMENTS, because nearbyFactions only names factions built in
                    // the same recompute.
                    for (BlockPos c : ASSESSMENTS.get(e).garrisons.keySet()) {
                        double d = c.m_123331_(own.getKey());
                        // A target contested by another faction is passed over, and the next
                        // closest one may still win.
                        if (d > best || AttackLockManager.isContestedByOther(level, c, a.factionId, now)) continue;
                        best = d;
                        from = own.getKey();
                        to = c;
                        target = e;
                    }
                }
            }
            // At most one launch per faction per round.
            if (to != null) AssaultManager.launch(level, VillageFactionManager.getFaction(a.factionId), from,
                    VillageFactionManager.getFaction(target), to, false);
        }
    }

    /** True while an enemy centre is locked to the faction (a lock held by anyone, and by no other) or its attackers are at one. */
    private static boolean inAssault(ServerLevel level, FactionAssessment a, long now) {
        for (String e : a.enemies) {
            FactionAssessment enemy = ASSESSMENTS.get(e);
            if (enemy != null) for (BlockPos c : enemy.garrisons.keySet()) {
                // The first test is true when some lock exists, the second false when no faction
                // other than a holds one, so together they mean the lock is a's.
                if (AttackLockManager.isLockedByOther(c, null, now) && !AttackLockManager.isLockedByOther(c, a.factionId, now)
                        || AttackLockManager.hasAttackersOfFactionNear(level, c, a.factionId)) return true;
            }
        }
        return false;
    }
}
