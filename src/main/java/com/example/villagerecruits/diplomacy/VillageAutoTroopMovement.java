package com.example.villagerecruits.diplomacy;

import com.example.villagerecruits.assessment.FactionAssessment;
import com.example.villagerecruits.assessment.FactionAssessmentManager;
import com.example.villagerecruits.claim.VillageClaimIntegration;
import com.example.villagerecruits.config.VRConfig;
import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;
import com.example.villagerecruits.npcgroups.TroopMovementManager;
import com.example.villagerecruits.npcgroups.VillageNPCGroupManager;
import com.talhanation.recruits.FactionEvents;
import com.talhanation.recruits.world.RecruitsDiplomacyManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

/**
 * Auto-balance village armies along the front line.
 *
 * Each village runs its own cadence (AUTO_BALANCE_COOLDOWN) measured from its
 * OWN last balance, so villages act independently. Where troops actually
 * move is decided by a frontline priority score.
 *
 * Each balance pass moves troops between only ONE DONOR and ONE RECIPIENT,
 * and only a fraction of the donor's surplus (AUTO_BALANCE_FRACTION).
 *
 * Frontline priority = (proximity to the nearest ENEMY center of another
 * faction) + (a separately weighted proximity to the nearest NEUTRAL).
 * Surplus troops are pulled from the own center with the LOWEST priority
 * that has troops above the garrison floor, and are sent to the own center
 * furthest below its priority-weighted share of the total strength, provided
 * it has a higher priority than the donor and lies within the configured
 * movement radius. Allied faction-owned centers are never counted as threats.
 */
public final class VillageAutoTroopMovement {
    private VillageAutoTroopMovement() {}

    /**
     * Flip to true to print one line per executed move to standard output; every other path stays
     * silent.
     */
    private static final boolean DEBUG = false;

    /** factionID -> next tick at which this village may balance again. */
    private static final Map<String, Long> NEXT_BALANCE_TIME = new HashMap<>();

    /**
     * Per-pass snapshot of one own center. Priority is left mutable because capital defense adds
     * to it after the frontline score is set.
     */
    private static final class Center {
        final BlockPos center;
        final VillageNPCGroupManager.NPCGroup group;
        final int strength;
        double priority;

        Center(BlockPos center, VillageNPCGroupManager.NPCGroup group, int strength) {
            this.center = center;
            this.group = group;
            this.strength = strength;
        }
    }

    /**
     * For each village faction whose cooldown has elapsed, moves at most one batch of troops from
     * one donor center to one recipient center.
     */
    public static void tick(ServerLevel level) {
        if (!VRConfig.COMMON.TROOP_MOVE_ENABLED.get()) return;
        if (!VRConfig.COMMON.AUTO_BALANCE_ENABLED.get()) return;

        var diplo = FactionEvents.recruitsDiplomacyManager;
        if (diplo == null) return;

        long now = level.m_46467_();
        long cooldown = VRConfig.COMMON.AUTO_BALANCE_COOLDOWN.get();
        double radius = VRConfig.COMMON.AUTO_BALANCE_RADIUS.get();
        // Squared so it can be compared with squared distances without a square root.
        double radiusSq = radius * radius;
        double frontRange = VRConfig.COMMON.AUTO_BALANCE_FRONTLINE_RANGE.get();
        double wEnemy = VRConfig.COMMON.AUTO_BALANCE_WEIGHT_ENEMY.get();
        double wNeutral = VRConfig.COMMON.AUTO_BALANCE_WEIGHT_NEUTRAL.get();
        int minGarrison = VRConfig.COMMON.TROOP_MOVE_MIN_GARRISON.get();
        // Fraction of the donor's surplus to move per balance pass.
        double fraction = VRConfig.COMMON.AUTO_BALANCE_FRACTION.get();

        Map<BlockPos, String> allCenters = VillageClaimIntegration.getAllCentersWithFactions(level);
        if (allCenters.isEmpty()) return;

        Map<String, List<BlockPos>> byFaction = new HashMap<>();
        for (Map.Entry<BlockPos, String> e : allCenters.entrySet()) {
            if (e.getValue() == null) continue;
            byFaction.computeIfAbsent(e.getValue(), k -> new ArrayList<>()).add(e.getKey());
        }

        for (Map.Entry<String, List<BlockPos>> entry : byFaction.entrySet()) {
            String factionID = entry.getKey();
            // Only village factions self-balance.
            if (factionID == null || !factionID.startsWith("village_")) continue;

            List<BlockPos> ownCenters = entry.getValue();
            if (ownCenters.size() < 2) continue; // need at least two nodes to move between

            // A faction with no entry defaults to 0, so a village seen for the first time balances
            // on its first eligible tick.
            long next = NEXT_BALANCE_TIME.getOrDefault(factionID, 0L);
            if (now < next) continue;

            // Snapshot strengths + compute frontline priorities for each of
            // this faction's own centers (villages may have several).
            List<Center> nodes = new ArrayList<>();
            for (BlockPos c : ownCenters) {
                // Centers with no matching group within 24 blocks are dropped. Strength is the
                // member count at this moment, not live.
                VillageNPCGroupManager.NPCGroup g = VillageNPCGroupManager.findVillageGroupNear(level, factionID, c, 24.0);
                if (g == null) continue;
                int strength = g.members.size();
                Center node = new Center(c, g, strength);
                node.priority = frontlineScore(diplo, factionID, c, allCenters, frontRange, wEnemy, wNeutral);
                nodes.add(node);
            }

            // Capital defense: raise the priority of the node nearest the
            // village capital by the local threat around the capital.
            if (VRConfig.COMMON.CAPITAL_DEFENSE_ENABLED.get()) {
                VillageFaction vf = VillageFactionManager.getFaction(factionID);
                BlockPos capital = vf != null ? vf.center : null;
                if (capital != null) {
                    // Any node can be picked, not only one sitting on the capital. This is null
                    // only when no center had a group.
                    Center capNode = nearestNode(nodes, capital);
                    if (capNode != null) {
                        double r = VRConfig.COMMON.CAPITAL_DEFENSE_THREAT_RADIUS.get();
                        double nw = VRConfig.COMMON.CAPITAL_DEFENSE_NEUTRAL_WEIGHT.get();
                        double w = VRConfig.COMMON.CAPITAL_DEFENSE_WEIGHT.get();
                        double threat = capitalThreatFraction(factionID, capital, r, nw);
                        // The threat is clamped to 0..1, so this boost never exceeds the
                        // configured weight.
                        capNode.priority += w * threat;
                    }
                }
            }

            // Too few garrisoned nodes: wait a full cycle before trying again.
            if (nodes.size() < 2) {
                NEXT_BALANCE_TIME.put(factionID, now + cooldown);
                continue;
            }

            double totalPriority = 0;
            int totalStrength = 0;
            for (Center n : nodes) {
                totalPriority += n.priority;
                totalStrength += n.strength;
            }
            // With no troops anywhere there is nothing to move, and the share maths below would be
            // meaningless.
            if (totalStrength <= 0) {
                NEXT_BALANCE_TIME.put(factionID, now + cooldown);
                continue;
            }

            // Donor: lowest-priority own center with troops above the
            // garrison floor.
            Center donor = null;
            Center recipient = null;
            // Infinity lets the first eligible node win. On ties the earlier node stays the donor.
            double donorScore = Double.POSITIVE_INFINITY;
            // Starting at 0 means only a node strictly below its share can become the recipient.
            double recipientGap = 0;

            for (Center n : nodes) {
                // For example, a floor of 3 with strength 6 gives spare 2.
                int spare = n.strength - (minGarrison + 1); // keep the garrison floor plus one
                if (spare > 0 && n.priority < donorScore) {
                    donorScore = n.priority;
                    donor = n;
                }
                // Recipient: own center deepest under its priority-weighted
                // fair share.
                double desired = totalPriority <= 0
                        ? (double) totalStrength / nodes.size()
                        : (n.priority / totalPriority) * totalStrength;
                // For example, priorities 1 and 3 with total strength 20 give desired 5 and 15.
                // With all priorities at or below 0, the share is an equal split instead, which
                // also avoids dividing by zero.
                double gap = desired - n.strength;
                if (gap > recipientGap) {
                    recipientGap = gap;
                    recipient = n;
                }
            }

            // Stamp cooldown now — the village has "considered" itself this
            // cadence regardless of whether we actually move anything, so
            // an early-out still waits a full cycle.
            NEXT_BALANCE_TIME.put(factionID, now + cooldown);

            if (donor == null || recipient == null) continue;
            // Two centers can resolve to the same group, and a move within one group achieves
            // nothing.
            if (donor.group.groupID.equals(recipient.group.groupID)) continue;
            if (recipient.priority <= donor.priority) continue; // no frontline advantage to gain
            // Compared against the squared radius.
            if (donor.center.m_123331_(recipient.center) > radiusSq) continue;

            int spare = donor.strength - (minGarrison + 1);
            if (spare <= 0) continue;
            // For example, spare 7 at fraction 0.3 gives ceil(2.1) = 3. The clamp guarantees at
            // least 1 and never more than the spare count, even with fraction 0 or above 1.
            int amount = (int) Math.ceil(spare * fraction);
            amount = Math.max(1, Math.min(amount, spare));
            // Cap by recipient's deficit so we don't concentrate into one node.
            amount = Math.min(amount, Math.max(1, (int) Math.ceil(recipientGap)));

            if (DEBUG) {
                System.out.println("[VR-balance] village=" + factionID
                        + " donor=" + donor.center + " str=" + donor.strength + " prio=" + String.format("%.2f", donor.priority)
                        + " -> recipient=" + recipient.center + " str=" + recipient.strength
                        + " prio=" + String.format("%.2f", recipient.priority) + " amount=" + amount);
            }

            // The floor is passed on as well, so the move itself also respects the garrison
            // minimum.
            TroopMovementManager.moveTroops(
                    level, factionID,
                    donor.center, recipient.center,
                    amount,
                    minGarrison
            );
        }
    }

    /** Higher = more exposed / more worth defending. 0 for an isolated interior node. */
    private static double frontlineScore(RecruitsDiplomacyManager diplo,
                                         String factionID, BlockPos center,
                                         Map<BlockPos, String> allCenters,
                                         double range, double wEnemy, double wNeutral) {
        // Infinity marks that nothing was found in range.
        double bestEnemySq = Double.POSITIVE_INFINITY;
        double bestNeutralSq = Double.POSITIVE_INFINITY;
        double rangeSq = range * range;

        for (Map.Entry<BlockPos, String> e : allCenters.entrySet()) {
            String otherFaction = e.getValue();
            // The village's own centers and unowned centers never count as threats.
            if (otherFaction == null || otherFaction.equals(factionID)) continue;
            // Horizontal distance only; height difference is ignored.
            double dx = e.getKey().m_123341_() - center.m_123341_();
            double dz = e.getKey().m_123343_() - center.m_123343_();
            double dSq = dx * dx + dz * dz;
            // Cutting at the range keeps each 1 - d/range term within 0..1.
            if (dSq > rangeSq) continue;

            var rel = diplo.getRelation(factionID, otherFaction);
            if (rel == RecruitsDiplomacyManager.DiplomacyStatus.ENEMY) {
                if (dSq < bestEnemySq) bestEnemySq = dSq;
            } else if (rel != RecruitsDiplomacyManager.DiplomacyStatus.ALLY) {
                if (dSq < bestNeutralSq) bestNeutralSq = dSq;
            }
            // Allies contribute nothing.
        }

        double score = 0;
        if (bestEnemySq != Double.POSITIVE_INFINITY) {
            double d = Math.sqrt(bestEnemySq);
            // Only the nearest enemy counts. For example, range 100 with an enemy 25 away adds
            // 0.75 × wEnemy, while one at the edge adds 0.
            score += wEnemy * (1.0 - d / range);
        }
        if (bestNeutralSq != Double.POSITIVE_INFINITY) {
            double d = Math.sqrt(bestNeutralSq);
            score += wNeutral * (1.0 - d / range);
        }
        return score;
    }

    /**
     * Horizontal nearest node. Returns null for an empty list, and ties keep the first node.
     */
    private static Center nearestNode(List<Center> nodes, BlockPos pos) {
        Center best = null;
        double bestSq = Double.POSITIVE_INFINITY;
        for (Center n : nodes) {
            double dx = n.center.m_123341_() - pos.m_123341_();
            double dz = n.center.m_123343_() - pos.m_123343_();
            double d = dx * dx + dz * dz;
            if (d < bestSq) { bestSq = d; best = n; }
        }
        return best;
    }

    /**
     * Share of local combat power near the capital that is hostile (enemies
     * plus weighted neutrals), relative to all local power including the
     * defender's own, clamped to 0..1. Allies are not counted.
     */
    private static double capitalThreatFraction(String factionID, BlockPos capital,
                                                double radius, double neutralWeight) {
        FactionAssessment self = FactionAssessmentManager.get(factionID);
        // A faction with no assessment gets no capital boost.
        if (self == null) return 0;
        double ownLocal = self.localStrengthNear(capital, radius);
        double enemyLocal = 0;
        for (String enemyId : self.enemies) {
            FactionAssessment ea = FactionAssessmentManager.get(enemyId);
            if (ea != null) enemyLocal += ea.localStrengthNear(capital, radius);
        }
        double neutralLocal = 0;
        for (String otherId : self.nearbyFactions) {
            // Enemies and allies are skipped so that no faction is counted twice or counted as a
            // threat.
            if (self.enemies.contains(otherId) || self.allies.contains(otherId)) continue;
            FactionAssessment na = FactionAssessmentManager.get(otherId);
            if (na != null) neutralLocal += na.localStrengthNear(capital, radius);
        }
        double hostile = enemyLocal + neutralWeight * neutralLocal;
        // The +1 keeps the denominator positive when nobody is nearby. For example, enemy 10,
        // neutral 10 at weight 0.5 and own 9 give 15 / 30 = 0.5.
        double denom = enemyLocal + neutralLocal + ownLocal + 1.0;
        double frac = hostile / denom;
        // The clamp bounds results from negative weights or weights above 1.
        return frac < 0 ? 0 : (frac > 1 ? 1 : frac);
    }
}
