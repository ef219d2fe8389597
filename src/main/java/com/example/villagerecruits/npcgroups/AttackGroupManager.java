package com.example.villagerecruits.npcgroups;

import com.example.villagerecruits.claim.VillageClaimIntegration;
import com.example.villagerecruits.config.VRConfig;
import com.example.villagerecruits.events.AttackGoalEvents;
import com.example.villagerecruits.faction.VillageFaction;
import com.talhanation.recruits.entities.AbstractRecruitEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Stateless helper: an attack keeps no group object; each recruit carries its own attacker flag
 * and target center in persistent data.
 */
public class AttackGroupManager {

    /** Radius (blocks) around the attacker village center to search for its NPC group. */
    private static final double GROUP_LOOKUP_RADIUS = 64.0D;
    /** Vertical search range (blocks) when finding a standable spot at the defender. */
    private static final int VERTICAL_SEARCH = 8;
    /**
     * Max retries at random X/Z offsets around the arc point before falling back
     * to the surface height of the original column.
     */
    private static final int MAX_SPOT_ATTEMPTS = 12;
    /** How far from the defender's claim center attackers appear. */
    private static final double ATTACKER_SPAWN_RADIUS = 100.0D;
    /**
     * Max depth (blocks) below the column surface at which a floor is still
     * accepted as a spawn spot.
     */
    private static final int HOLE_DEPTH_TOLERANCE = 5;

    /** Overload without reinforcement. */
    public static VillageNPCGroupManager.NPCGroup createAttackGroup(ServerLevel level,
                                             VillageFaction attacker,
                                             BlockPos attackerCenter,
                                             VillageFaction defender,
                                             BlockPos defenderCenter) {
        // A commanded amount of 0 selects the randomly sized party.
        return createAttackGroup(level, attacker, attackerCenter, defender, defenderCenter, false, 0);
    }

    /** Overload without an explicit amount (randomly sized party). */
    public static VillageNPCGroupManager.NPCGroup createAttackGroup(ServerLevel level,
                                             VillageFaction attacker,
                                             BlockPos attackerCenter,
                                             VillageFaction defender,
                                             BlockPos defenderCenter,
                                             boolean reinforce) {
        return createAttackGroup(level, attacker, attackerCenter, defender, defenderCenter, reinforce, 0);
    }

    /**
     * Build an attack party and extract it from the attacker's garrison / patrol
     * groups, then deploy it around the defender's claim center.
     *
     * @param reinforce       if true, also pull idle spare guards from same-faction
     *                        patrol groups near the attacker base.
     * @param commandedAmount if &gt; 0, this is an explicit order of exactly this many
     *                        recruits (clamped to what the attacker has available).
     *                        Otherwise the party size is random within the configured
     *                        fraction.
     */
    public static VillageNPCGroupManager.NPCGroup createAttackGroup(ServerLevel level,
                                             VillageFaction attacker,
                                             BlockPos attackerCenter,
                                             VillageFaction defender,
                                             BlockPos defenderCenter,
                                             boolean reinforce,
                                             int commandedAmount) {
        // Bails out before touching any group, so a null return here leaves every recruit where it
        // was.
        if (attacker == null || defender == null || attackerCenter == null || defenderCenter == null) return null;
        String ownerAtDefCenter = VillageClaimIntegration.getFactionIdAtClaimCenter(level, defenderCenter);
        // The defender must still own the claim at defenderCenter; otherwise nothing is deployed.
        if (ownerAtDefCenter == null || !ownerAtDefCenter.equals(defender.id)) return null;

        VillageNPCGroupManager.NPCGroup mainGroup = VillageNPCGroupManager.findVillageGroupNear(
                level, attacker.id, attackerCenter, GROUP_LOOKUP_RADIUS);
        if (mainGroup == null || mainGroup.members.isEmpty()) return null;

        List<UUID> recruits = new ArrayList<>(mainGroup.members);
        recruits.remove(mainGroup.leader);
        // A group holding only its leader sends nobody; the leader is never drafted from the main
        // group.
        if (recruits.isEmpty()) return null;

        int count;
        if (commandedAmount > 0) {
            // Explicit order: send exactly the requested amount, clamped to the
            // attacker's available warriors (leaving the minimum home garrison).
            int reserve = reinforce ? VRConfig.COMMON.ATTACK_MIN_GARRISON.get() : 0;
            // Clamped at 0 so a garrison minimum larger than the group cannot go negative.
            int originAvail = Math.max(0, recruits.size() - reserve);
            // Example: 3 recruits, garrison minimum 5 gives 0 available, which falls back to all 3
            // rather than sending none.
            if (originAvail == 0) originAvail = recruits.size(); // if forced to strip the garrison, allow it
            count = Math.min(commandedAmount, originAvail);
        } else {
            // Random assault: party size is a random fraction in the
            // configured range (clamped to the attacker's available warriors).
            int minAttackers = VRConfig.COMMON.ATTACK_MIN_ATTACKERS.get();
            double minFrac = VRConfig.COMMON.ATTACK_PARTY_MIN_FRACTION.get();
            // Keeps the range non-inverted if the configured max is below the min.
            double maxFrac = Math.max(minFrac, VRConfig.COMMON.ATTACK_PARTY_MAX_FRACTION.get());
            // Groups smaller than the minimum party send everyone.
            if (recruits.size() < minAttackers) {
                count = recruits.size();
            } else {
                double factor = minFrac + level.f_46441_.m_188500_() * (maxFrac - minFrac);
                // Truncates, then raises to the minimum and caps at the group size. Example: 10
                // recruits, factor 0.45 gives 4; with a minimum of 5 it becomes 5.
                count = Math.max(minAttackers, (int) (recruits.size() * factor));
                count = Math.min(count, recruits.size());
            }
        }

        // Shuffled so the first count entries are a random pick; count never exceeds the list
        // size, so subList stays in range.
        Collections.shuffle(recruits, new Random());
        List<UUID> selected = new ArrayList<>(recruits.subList(0, count));

        if (reinforce) {
            // Top up from idle same-faction patrol-group spares near the attacker base.
            List<UUID> extra = gatherReinforcements(level, attacker.id, attackerCenter, mainGroup.groupID);
            if (commandedAmount > 0) {
                // Honor the explicit order: only top up if we're still under it.
                int need = commandedAmount - selected.size();
                if (need > 0) {
                    // Extras are trimmed to the shortfall so a commanded order is never exceeded.
                    if (extra.size() > need) extra = new ArrayList<>(extra.subList(0, need));
                    selected.addAll(extra);
                }
            } else {
                // A random assault takes every gathered extra, uncapped.
                selected.addAll(extra);
            }
        }

        // Prepare every deployed recruit; keep only those that come back ready.
        if (VRConfig.COMMON.ATTACK_EQUIP_ON_DEPLOY.get()) {
            // The id returned by prepareForDeploy is what gets deployed; a null return drops that
            // recruit from the party.
            List<UUID> ready = new ArrayList<>(selected.size());
            for (UUID id : selected) {
                UUID out = com.example.villagerecruits.events.VillageRecruitEvolution
                        .prepareForDeploy(level, attacker, id);
                if (out != null) ready.add(out);
            }
            selected = ready;
        }

        deployAttackers(level, attacker.id, selected, defenderCenter);
        return null;
    }

    /**
     * Estimate how many attackers would deploy for the given origin/options,
     * without mutating any group.
     */
    public static int estimateAttackerCount(ServerLevel level,
                                            VillageFaction attacker,
                                            BlockPos attackerCenter,
                                            boolean reinforce,
                                            int commandedAmount) {
        if (attacker == null || attackerCenter == null) return 0;
        VillageNPCGroupManager.NPCGroup mainGroup = VillageNPCGroupManager.findVillageGroupNear(
                level, attacker.id, attackerCenter, GROUP_LOOKUP_RADIUS);
        if (mainGroup == null || mainGroup.members.isEmpty()) return 0;
        List<UUID> recruits = new ArrayList<>(mainGroup.members);
        recruits.remove(mainGroup.leader);
        if (recruits.isEmpty()) return 0;

        // This sizing must track createAttackGroup for the estimate to match. The random draw is
        // replaced by the midpoint, and equip-time drops are not counted.
        int count;
        if (commandedAmount > 0) {
            int reserve = reinforce ? VRConfig.COMMON.ATTACK_MIN_GARRISON.get() : 0;
            int originAvail = Math.max(0, recruits.size() - reserve);
            if (originAvail == 0) originAvail = recruits.size();
            count = Math.min(commandedAmount, originAvail);
        } else {
            int minAttackers = VRConfig.COMMON.ATTACK_MIN_ATTACKERS.get();
            double minFrac = VRConfig.COMMON.ATTACK_PARTY_MIN_FRACTION.get();
            double maxFrac = Math.max(minFrac, VRConfig.COMMON.ATTACK_PARTY_MAX_FRACTION.get());
            if (recruits.size() < minAttackers) {
                count = recruits.size();
            } else {
                // Example: fractions 0.3 and 0.6 give 0.45, so 10 recruits estimate 4.
                double factor = (minFrac + maxFrac) / 2.0D; // expected value
                count = Math.max(minAttackers, (int) (recruits.size() * factor));
                count = Math.min(count, recruits.size());
            }
        }

        if (reinforce) {
            // Only the size is used; the gathered list is discarded and no group is changed.
            int extra = gatherReinforcements(level, attacker.id, attackerCenter, mainGroup.groupID).size();
            if (commandedAmount > 0) {
                int need = commandedAmount - count;
                if (need > 0) count += Math.min(extra, need);
            } else {
                count += extra;
            }
        }
        return count;
    }

    /**
     * Harvest idle surplus guards from same-faction NPC groups other than the main
     * group, within the configured reinforce radius of the attacker base. Honors
     * the garrison minimum per source group.
     */
    private static List<UUID> gatherReinforcements(ServerLevel level, String factionID,
                                                   BlockPos attackerCenter, String mainGroupID) {
        List<UUID> out = new ArrayList<>();
        if (!VRConfig.COMMON.ATTACK_REINFORCE_ENABLED.get()) return out;
        // Only groups whose id begins with "<factionID>_center_" count as this faction's source
        // groups.
        String prefix = factionID + "_center_";
        double radius = VRConfig.COMMON.ATTACK_REINFORCE_RADIUS.get();
        double radiusSq = radius * radius;
        int minGarrison = VRConfig.COMMON.ATTACK_MIN_GARRISON.get();
        double fraction = VRConfig.COMMON.ATTACK_REINFORCE_FRACTION.get();

        for (VillageNPCGroupManager.NPCGroup g : VillageNPCGroupManager.getAllGroups(level).values()) {
            if (g == null || g.groupID == null || !g.groupID.startsWith(prefix)) continue;
            if (g.groupID.equals(mainGroupID)) continue;            // never strip the main garrison
            if (g.patrolCenter == null) continue;
            // Compared against the squared radius, so no square root is needed.
            if (g.patrolCenter.m_123331_(attackerCenter) > radiusSq) continue;
            List<UUID> avail = new ArrayList<>(g.members);
            avail.remove(g.leader);
            // Each source group keeps at least minGarrison non-leader members.
            int spare = avail.size() - minGarrison;
            if (spare <= 0) continue;
            // Example: 5 spare at fraction 0.3 gives ceil(1.5) = 2. A fraction of 0 still takes 1,
            // and any fraction above 1 is capped at the spare count.
            int take = (int) Math.ceil(spare * fraction);
            take = Math.max(1, Math.min(take, spare));
            Collections.shuffle(avail, new Random());
            out.addAll(avail.subList(0, take));
        }
        return out;
    }

    /**
     * Deploy a caller-supplied set of recruits as an assault party against the
     * defender, bypassing the automatic pick. Members are removed from their
     * source group and deployed.
     */
    public static void deployAsAttackers(ServerLevel level,
                                         String factionID,
                                         List<UUID> attackers,
                                         BlockPos defenderCenter) {
        if (level == null || factionID == null || attackers == null || defenderCenter == null) return;
        deployAttackers(level, factionID, new ArrayList<>(attackers), defenderCenter);
    }

    private static void deployAttackers(ServerLevel level,
                                        String attackerFactionID,
                                        List<UUID> attackers,
                                        BlockPos defenderCenter) {
        // Nothing to place; the later n - 1 division also needs n >= 1.
        if (attackers.isEmpty()) return;
        // Flag all attackers first; no attack group is persisted.
        for (UUID id : attackers) {
            Entity pe = level.m_8791_(id);
            if (pe instanceof AbstractRecruitEntity pr && !pr.m_21224_()) {
                pr.getPersistentData().m_128379_("VR_Attacker", true);
            }
        }

        // Deploy attackers on an arc about ATTACKER_SPAWN_RADIUS blocks from the
        // defender's center, so they approach on foot.
        double arcWidth = Math.PI / 3.0D;                        // 60° fan
        // Random direction around the full circle, so each assault comes from a new side.
        double baseAngle = level.f_46441_.m_188500_() * Math.PI * 2.0D;

        int n = attackers.size();
        for (int i = 0; i < n; i++) {
            UUID id = attackers.get(i);
            Entity e = level.m_8791_(id);
            if (!(e instanceof AbstractRecruitEntity recruit) || recruit.m_21224_()) continue;

            // Spreads recruits evenly across the fan. Example: 5 recruits land 15° apart, from
            // base-30° to base+30°. A single recruit takes the base angle, which also avoids
            // dividing by n - 1 = 0.
            double angle = (n == 1)
                    ? baseAngle
                    : baseAngle - arcWidth / 2.0D + (i / (double) (n - 1)) * arcWidth;
            // Jitter of at most ±0.04 rad (about ±2.3°).
            angle += (level.f_46441_.m_188500_() - 0.5D) * 0.08D; // slight jitter
            // Radius varies by at most ±0.75 around ATTACKER_SPAWN_RADIUS.
            double radius = ATTACKER_SPAWN_RADIUS + (level.f_46441_.m_188500_() - 0.5D) * 1.5D;
            // Example: angle 0 and radius 100 put the target 100 blocks along +X with the same Z.
            int tx = defenderCenter.m_123341_() + (int) Math.round(Math.cos(angle) * radius);
            int tz = defenderCenter.m_123343_() + (int) Math.round(Math.sin(angle) * radius);

            // The search is anchored at the defender center's Y, not at the target column's
            // surface.
            BlockPos spot = findGroundSpot(level, tx, defenderCenter.m_123342_(), tz);
            // Retry at random offsets around the arc point if that column has no spot.
            for (int attempt = 0; attempt < MAX_SPOT_ATTEMPTS && spot == null; attempt++) {
                // Offsets reach up to ±12 blocks on each axis from the arc point.
                int ox = tx + (int) Math.round((level.f_46441_.m_188500_() - 0.5D) * 24.0D);
                int oz = tz + (int) Math.round((level.f_46441_.m_188500_() - 0.5D) * 24.0D);
                spot = findGroundSpot(level, ox, defenderCenter.m_123342_(), oz);
            }
            double safeX, safeY, safeZ;
            if (spot != null) {
                // +0.5 centers the recruit on the block.
                safeX = spot.m_123341_() + 0.5D;
                safeY = spot.m_123342_();
                safeZ = spot.m_123343_() + 0.5D;
            } else {
                // Fallback when every attempt failed: the target column's surface height, used
                // without any standability check.
                int groundY = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, tx, tz);
                safeX = tx + 0.5D;
                safeY = groundY + 1.0D;
                safeZ = tz + 0.5D;
            }

            // Leaves the source group before it is tagged and moved, so it is not counted there
            // while attacking.
            VillageNPCGroupManager.removeMember(level, attackerFactionID, null, id);
            recruit.getPersistentData().m_128379_("VR_Attacker", true);
            // The defender center is stored on the recruit itself, since no attack group keeps it.
            recruit.getPersistentData().m_128405_("VR_AttackCX", defenderCenter.m_123341_());
            recruit.getPersistentData().m_128405_("VR_AttackCY", defenderCenter.m_123342_());
            recruit.getPersistentData().m_128405_("VR_AttackCZ", defenderCenter.m_123343_());
            com.example.villagerecruits.util.VRTeleport.hardTeleport(level, recruit, safeX, safeY, safeZ);
            // Goals are set after the teleport, once the recruit is at its spawn spot.
            AttackGoalEvents.ensureAttackerGoals(recruit);
        }
    }

    /**
     * Find a 2-block-tall standable spot in the column (x, *, z) within
     * ±VERTICAL_SEARCH of centerY. Criteria:
     *  - feet + head blocks have no collision AND carry no fluid
     *  - block under feet has a sturdy top face AND carries no fluid
     *  - feet are not deeper than HOLE_DEPTH_TOLERANCE below the column surface
     * Returns the feet position, or null if no spot is found in range.
     */
    private static BlockPos findGroundSpot(ServerLevel level, int x, int centerY, int z) {
        // Surface read once per column; it only feeds the depth cap.
        int surfaceY = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);

        // Probe order is centerY, centerY-1, centerY+1, centerY-2, and so on. The nearest level
        // wins, and below is tried before above.
        for (int dy = 0; dy <= VERTICAL_SEARCH; dy++) {
            for (int sign : (dy == 0 ? new int[]{0} : new int[]{-1, 1})) {
                BlockPos feet = new BlockPos(x, centerY + dy * sign, z);
                if (isStandable(level, feet, surfaceY)) return feet;
            }
        }
        return null;
    }

    private static boolean isStandable(ServerLevel level, BlockPos feet, int surfaceY) {
        BlockPos head = feet.m_7494_();
        BlockPos below = feet.m_7495_();

        // Feet and head must hold no fluid, so water and lava columns are rejected.
        if (!level.m_6425_(feet).m_76178_()) return false;
        if (!level.m_6425_(head).m_76178_()) return false;

        if (!level.m_8055_(feet).m_60812_(level, feet).m_83281_()) return false;
        if (!level.m_8055_(head).m_60812_(level, head).m_83281_()) return false;
        // The floor needs a sturdy top face; partial blocks that fail this are not accepted.
        if (!level.m_8055_(below).m_60783_(level, below, Direction.UP)) return false;

        if (!level.m_6425_(below).m_76178_()) return false;

        // Depth cap: reject floors deeper than the tolerance below the surface column.
        if (feet.m_123342_() < surfaceY - HOLE_DEPTH_TOLERANCE) return false;

        return true;
    }

    /** No-op stubs: attack groups are not kept on the server. */
    public static VillageNPCGroupManager.NPCGroup getAttackGroupForRecruit(UUID uuid) { return null; }
    public static boolean hasActiveAttackGroup(String factionID) { return false; }
    public static VillageNPCGroupManager.NPCGroup getAttackGroup(String factionID) { return null; }
    public static boolean isAttackLeader(UUID uuid) { return false; }
    public static boolean isMemberOfAnyAttackGroup(UUID uuid) { return false; }
    public static void ensureLeaderAlive(ServerLevel level, String factionID, VillageNPCGroupManager.NPCGroup group) { }
    public static void setAttackSharedTarget(UUID recruitID, LivingEntity target) { }
    public static void clearAttackGroup(ServerLevel level, String factionID) { }
    public static void onConquest(ServerLevel level, String attackerID) { }
    public static void onGroupWiped(ServerLevel level, String attackerID) { }
}
