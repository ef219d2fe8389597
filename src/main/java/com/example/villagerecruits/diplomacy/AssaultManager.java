package com.example.villagerecruits.diplomacy;

import com.example.villagerecruits.announce.VillageAnnouncer;
import com.example.villagerecruits.claim.VillageClaimIntegration;
import com.example.villagerecruits.config.VRConfig;
import com.example.villagerecruits.economy.VillagePopulationLedger;
import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.network.VRQueries;
import com.example.villagerecruits.npcgroups.AttackGroupManager;
import com.example.villagerecruits.util.VRSpawn;
import com.example.villagerecruits.util.VRTeleport;
import com.example.villagerecruits.world.VillageChunkLoader;
import com.talhanation.recruits.entities.AbstractRecruitEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;

/**
 * Village assaults started through {@link #launch}.
 *
 * <p>Flow:</p>
 * <ol>
 *   <li>Record the attack, lock the defender's center, announce it and notify
 *       {@link DefenseManager#announce}.</li>
 *   <li>If offline battle loading is enabled, hold the chunks of both centers
 *       ({@link VillageChunkLoader#hold}) and wait a warmup before deploying.</li>
 *   <li>If player joining is enabled and members of the attacking faction are online, they get a
 *       {@code [JOIN]} chat button. Without such players the attack group is created at once, or
 *       after the warmup. When a pending assault resolves, joined players are teleported near the
 *       defender's center and their nearby recruits are teleported with them.</li>
 * </ol>
 */
public class AssaultManager {

    /** A scheduled assault waiting for its deploy tick. */
    private static final class PendingAssault {
        final int id;
        final String attackerFactionId;
        final VillageFaction attacker;
        final BlockPos attackerCenter;
        final VillageFaction defender;
        final BlockPos defenderCenter;
        final boolean reinforce;
        final int commandedAmount;
        /** Online attackers who accepted the {@code [JOIN]} button. */
        final Set<UUID> joined = new HashSet<>();
        /**
         * Also the base for readyDeadlineTick.
         */
        final long teleportDueTick;
        /**
         * -1 means no count has been taken yet. Readiness needs the same count on two successive
         * checks.
         */
        int lastLoadedDefenders = -1;
        /**
         * After this tick the assault resolves whether or not the defender count has settled.
         */
        final long readyDeadlineTick;

        PendingAssault(int id, VillageFaction attacker, BlockPos attackerCenter,
                       VillageFaction defender, BlockPos defenderCenter, boolean reinforce,
                       int commandedAmount, long teleportDueTick) {
            this.id = id;
            this.attackerFactionId = attacker.id;
            this.attacker = attacker;
            this.attackerCenter = attackerCenter;
            this.defender = defender;
            this.defenderCenter = defenderCenter;
            this.reinforce = reinforce;
            this.commandedAmount = commandedAmount;
            this.teleportDueTick = teleportDueTick;
            this.readyDeadlineTick = teleportDueTick
                    + VRConfig.COMMON.OFFLINE_BATTLE_READY_TIMEOUT_TICKS.get();
        }
    }

    /**
     * Insertion order makes tick resolve due assaults oldest first.
     */
    private static final Map<Integer, PendingAssault> PENDING = new LinkedHashMap<>();
    /**
     * Ids only grow, so the button of an assault that has already resolved never reaches a newer
     * one.
     */
    private static int nextId = 1;

    // --- Peace-lock tracker ----------------------------------------------------------------------
    // Faction pair -> tick of the last attack between them. Until PEACE_LOCK_TICKS have passed,
    // isPeaceLocked reports the pair as locked.
    private static final Map<String, Long> LAST_ATTACK_TICK = new HashMap<>();
    /**
     * 3600 ticks is 3 minutes at 20 ticks per second.
     */
    private static final long PEACE_LOCK_TICKS = 3600L;
    // Extra chunk-hold time (10 s) on the attacker's center beyond the deploy delay.
    private static final long ATTACKER_STAGING_MARGIN_TICKS = 200L;

    private static String pairKey(String a, String b) {
        // The key does not depend on argument order: ("b", "a") and ("a", "b") both give "a|b".
        return a.compareTo(b) <= 0 ? a + "|" + b : b + "|" + a;
    }
    public static void recordAttack(String a, String b, long now) {
        if (a == null || b == null) return;
        LAST_ATTACK_TICK.put(pairKey(a, b), now);
    }
    public static boolean isPeaceLocked(String a, String b, long now) {
        if (a == null || b == null) return false;
        // A queued assault between the pair locks it as well.
        for (PendingAssault p : PENDING.values()) {
            boolean match = (p.attackerFactionId.equals(a) && p.defender.id.equals(b))
                    || (p.attackerFactionId.equals(b) && p.defender.id.equals(a));
            if (match) return true;
        }
        Long last = LAST_ATTACK_TICK.get(pairKey(a, b));
        // With an attack at tick 1000, the pair is locked through tick 4599 and free from tick
        // 4600.
        return last != null && now - last < PEACE_LOCK_TICKS;
    }

    /**
     * Like {@link #isPeaceLocked(String, String, long)}, but also locked while attackers of either
     * faction are near one of the other faction's village centers
     * ({@link AttackLockManager#hasAttackersOfFactionNear}).
     */
    public static boolean isPeaceLocked(ServerLevel level, String a, String b, long now) {
        if (isPeaceLocked(a, b, now)) return true;
        if (level == null) return false;
        // Checked in both directions, since either faction may have attackers on the other's
        // centers.
        return hasDeployedAttackersOn(level, a, b) || hasDeployedAttackersOn(level, b, a);
    }

    private static boolean hasDeployedAttackersOn(ServerLevel level, String attackerId, String defenderId) {
        List<BlockPos> centers = VillageClaimIntegration.getCentersForFaction(level, defenderId);
        // A faction with no centers cannot have attackers standing on any of them.
        if (centers == null || centers.isEmpty()) return false;
        for (BlockPos c : centers) {
            if (AttackLockManager.hasAttackersOfFactionNear(level, c, attackerId)) return true;
        }
        return false;
    }

    /**
     * Launch an assault. Does nothing if any argument is {@code null}.
     *
     * @param reinforce passed on to {@link DefenseManager#announce} and the attack group.
     */
    public static void launch(ServerLevel level, VillageFaction attacker, BlockPos attackerCenter,
                               VillageFaction defender, BlockPos defenderCenter,
                               boolean reinforce) {
        launch(level, attacker, attackerCenter, defender, defenderCenter, reinforce, 0);
    }

    /** Launch an assault with a commanded number of recruits. */
    public static void launch(ServerLevel level, VillageFaction attacker, BlockPos attackerCenter,
                               VillageFaction defender, BlockPos defenderCenter,
                               boolean reinforce, int commandedAmount) {
        // The null check comes before any side effect, so a rejected call records, locks and
        // announces nothing.
        if (level == null || attacker == null || defender == null
                || attackerCenter == null || defenderCenter == null) return;

        // 1. Record, lock and announce the attack.
        recordAttack(attacker.id, defender.id, level.m_46467_());
        AttackLockManager.lock(defenderCenter, attacker.id, level.m_46467_());
        VillageAnnouncer.announceAttack(level, attacker.id, defender.id, defenderCenter);
        DefenseManager.announce(level, attacker, attackerCenter, defender, defenderCenter,
                reinforce, commandedAmount);

        // 2. Offline battles: warmup before deployment and chunk holds on both centers.
        boolean offlineLoad = VRConfig.COMMON.OFFLINE_BATTLE_LOADING_ENABLED.get();
        boolean joinEnabled = VRConfig.COMMON.ATTACK_PLAYER_JOIN_ENABLED.get();
        // With joining disabled this list is empty, so online members do not stop the no-player
        // path below.
        List<ServerPlayer> players = joinEnabled ? getRealPlayersInFaction(level, attacker.id)
                : Collections.emptyList();
        long warmup = offlineLoad
                ? VRConfig.COMMON.OFFLINE_BATTLE_WARMUP_TICKS.get()
                : 0L;
        // For example, warmup 400 with join delay 200 gives 400 when players are online. With
        // offline loading off and join delay 600, it gives 600 with players and 0 without.
        long deployDelay = players.isEmpty() ? warmup : Math.max(warmup, VRConfig.COMMON.ATTACK_JOIN_DELAY_TICKS.get());
        if (offlineLoad) {
            long loadTicks = VRConfig.COMMON.OFFLINE_BATTLE_LOAD_TICKS.get();
            // The defender's hold uses its own length, which does not depend on the deploy delay.
            VillageChunkLoader.hold(level, defenderCenter, loadTicks,
                    "battle: village under attack (AssaultManager, by " + attacker.id + ")");
            // Keep the attacker's center loaded until deployment plus the staging margin.
            VillageChunkLoader.hold(level, attackerCenter, deployDelay + ATTACKER_STAGING_MARGIN_TICKS,
                    "battle: attacker staging (AssaultManager, "
                            + attacker.id + " \u2192 " + defender.id + ")");
        }

        // 2.b Materialize the defender's pending recruits so they take part in the defense.
        VillagePopulationLedger.materializePendingRecruits(level, defender, defenderCenter);

        if (players.isEmpty()) {
            // No players to wait for: strike right away, or after the warmup.
            if (warmup <= 0) {
                AttackGroupManager.createAttackGroup(level, attacker, attackerCenter,
                        defender, defenderCenter, reinforce, commandedAmount);
            } else {
                int id = nextId++;
                PENDING.put(id, new PendingAssault(id, attacker, attackerCenter,
                        defender, defenderCenter, reinforce, commandedAmount,
                        level.m_46467_() + warmup));
            }
            return;
        }

        // 3. Online attackers get the [JOIN] button until the deploy delay runs out.
        int id = nextId++;
        PendingAssault assault = new PendingAssault(id, attacker, attackerCenter, defender,
                defenderCenter, reinforce, commandedAmount,
                level.m_46467_() + deployDelay);
        PENDING.put(id, assault);

        // Whole seconds, rounded down: 610 ticks shows as "30s".
        long seconds = deployDelay / 20L;
        MutableComponent msg = Component.m_237113_("[Village] ").m_130940_(ChatFormatting.GOLD)
                .m_7220_(Component.m_237113_("Your village is assaulting an enemy at ")
                        .m_130940_(ChatFormatting.YELLOW))
                .m_7220_(Component.m_237113_("[" + defenderCenter.m_123341_() + ", "
                        + defenderCenter.m_123343_() + "]").m_130940_(ChatFormatting.WHITE))
                .m_7220_(Component.m_237113_(". Your forces deploy in " + seconds + "s. ")
                        .m_130940_(ChatFormatting.YELLOW))
                .m_7220_(buildJoinButton(id));
        for (ServerPlayer p : players) {
            p.m_213846_(msg);
        }
    }

    private static MutableComponent buildJoinButton(int id) {
        // The click runs the join command with this id, which reaches join through PENDING.
        return Component.m_237113_("[JOIN]")
                .m_130948_(Style.f_131099_
                        .m_131140_(ChatFormatting.GREEN)
                        .m_131136_(true)
                        .m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND,
                                "/village_join_assault " + id))
                        .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_,
                                Component.m_237113_("Join the assault \u2014 you and your nearby "
                                        + "recruits will be teleported"))));
    }

    /** Called from the [JOIN] button; adds the player to the pending assault. */
    public static void join(ServerPlayer player, int id) {
        if (player == null) return;
        PendingAssault assault = PENDING.get(id);
        // Also reached when the assault has already resolved and been removed.
        if (assault == null) {
            player.m_213846_(Component.m_237113_("That assault is no longer available.")
                    .m_130940_(ChatFormatting.RED));
            return;
        }
        // Faction membership is checked here and checked again in resolve, since a player can
        // change team in between.
        if (!isPlayerInFaction(player, assault.attackerFactionId)) {
            player.m_213846_(Component.m_237113_("You are not part of the attacking faction.")
                    .m_130940_(ChatFormatting.RED));
            return;
        }
        // Set.add returns false for a repeat click, so a player is never counted twice.
        if (assault.joined.add(player.m_20148_())) {
            player.m_213846_(Component.m_237113_("You joined the assault. Stand by for teleport.")
                    .m_130940_(ChatFormatting.GREEN));
        } else {
            player.m_213846_(Component.m_237113_("You already joined this assault.")
                    .m_130940_(ChatFormatting.YELLOW));
        }
    }

    /** Resolves pending assaults whose deploy tick has passed and whose defender is ready. */
    public static void tick(ServerLevel level) {
        long now = level.m_46467_();
        // Purging runs on every tick, even when nothing is pending.
        AssaultRewardManager.purge(now);
        if (PENDING.isEmpty()) return;
        Iterator<Map.Entry<Integer, PendingAssault>> it = PENDING.entrySet().iterator();
        while (it.hasNext()) {
            PendingAssault assault = it.next().getValue();
            // The readiness check only starts once the deploy tick has passed.
            if (now < assault.teleportDueTick) continue;
            if (!isDefenderReady(level, assault, now)) continue;
            resolve(level, assault);
            // Removal goes through the iterator. resolve must not add to PENDING while this loop
            // is running.
            it.remove();
        }
    }

    private static boolean isDefenderReady(ServerLevel level, PendingAssault assault, long now) {
        int timeout = VRConfig.COMMON.OFFLINE_BATTLE_READY_TIMEOUT_TICKS.get();
        // A timeout of 0 or less switches off the readiness wait entirely.
        if (timeout <= 0) return true;
        if (now >= assault.readyDeadlineTick) return true;

        // Renew the hold on the attacker's center while waiting for the defender.
        if (VRConfig.COMMON.OFFLINE_BATTLE_LOADING_ENABLED.get()) {
            VillageChunkLoader.hold(level, assault.attackerCenter, ATTACKER_STAGING_MARGIN_TICKS,
                    "battle: attacker staging, waiting for defender chunks (AssaultManager, "
                            + assault.attackerFactionId + " \u2192 " + assault.defender.id + ")");
        }

        // Wait until the defender's center is loaded, then materialize its pending recruits
        // before counting them.
        if (!level.m_143340_(assault.defenderCenter)) return false;
        VillagePopulationLedger.materializePendingRecruits(level,
                assault.defender, assault.defenderCenter);

        // Ready once the loaded defender count is unchanged since the previous check.
        int loaded = VRQueries.countLoadedRecruitsAtCenter(
                level, assault.defender.id, assault.defenderCenter);
        // For example, successive counts of 0, 3, 5 and 5 make the defender ready on the fourth
        // check.
        boolean stable = loaded == assault.lastLoadedDefenders;
        assault.lastLoadedDefenders = loaded;
        return stable;
    }

    /** Creates the attack group, registers rewards and teleports joined players with their nearby recruits. */
    private static void resolve(ServerLevel level, PendingAssault assault) {
        AttackGroupManager.createAttackGroup(level, assault.attacker, assault.attackerCenter,
                assault.defender, assault.defenderCenter, assault.reinforce,
                assault.commandedAmount);
        // Defender count at the moment of the strike, for the assault rewards.
        int initialDefenders = VRQueries.countRecruitsAtCenter(
                level, assault.defender.id, assault.defenderCenter);
        AssaultRewardManager.register(assault.defenderCenter, assault.attackerFactionId,
                assault.joined, initialDefenders, level.m_46467_());
        int radius = VRConfig.COMMON.ATTACK_JOIN_RECRUIT_RADIUS.get();
        int i = 0;
        // n counts every joined player, including those skipped below. When some are skipped, the
        // angles used do not span the whole circle.
        int n = Math.max(1, assault.joined.size());
        for (UUID uuid : assault.joined) {
            ServerPlayer player = level.m_7654_().m_6846_().m_11259_(uuid);
            // Players who are offline or in another level are skipped, and their recruits stay
            // where they are.
            if (player == null || player.m_9236_() != level) continue;
            if (!isPlayerInFaction(player, assault.attackerFactionId)) continue;

            // Recruits are gathered around the player's position before the teleport. Only living
            // ones owned by this player are taken.
            List<AbstractRecruitEntity> recruits = level.m_6443_(
                    AbstractRecruitEntity.class,
                    player.m_20191_().m_82400_(radius),
                    recruit -> recruit.m_6084_() && uuid.equals(recruit.getOwnerUUID()));

            BlockPos spot = safeSpotNear(level, assault.defenderCenter, i, n);
            i++;

            // The 0.5 offsets put the player in the middle of the block.
            double sx = spot.m_123341_() + 0.5;
            double sy = spot.m_123342_();
            double sz = spot.m_123343_() + 0.5;
            player.m_8999_(level, sx, sy, sz, player.m_146908_(), player.m_146909_());
            player.m_213846_(Component.m_237113_(
                    "To battle! You have been deployed to the assault.")
                    .m_130940_(ChatFormatting.GOLD));
            // Scatter the player's recruits around the arrival point.
            for (AbstractRecruitEntity r : recruits) {
                // Each recruit lands within 2 blocks of the player on x and z, at the player's
                // height.
                VRTeleport.hardTeleport(level, r,
                        sx + (level.f_46441_.m_188500_() - 0.5) * 4.0, sy,
                        sz + (level.f_46441_.m_188500_() - 0.5) * 4.0);
            }
        }
    }

    /**
     * Deploy spot 100 blocks from the siege center. Several players are spread evenly around it;
     * a single one gets a random angle.
     */
    private static BlockPos safeSpotNear(ServerLevel level, BlockPos center, int index, int total) {
        double baseRadius = 100.0;
        // With 4 players the angles are 0, 90, 180 and 270 degrees.
        double angle = total <= 1 ? level.f_46441_.m_188500_() * Math.PI * 2.0
                : (2.0 * Math.PI * index / total);
        return VRSpawn.deploySpotAround(level, center, baseRadius, angle);
    }

    private static List<ServerPlayer> getRealPlayersInFaction(ServerLevel level, String factionId) {
        List<ServerPlayer> list = new ArrayList<>();
        Scoreboard scoreboard = level.m_6188_();
        PlayerTeam team = scoreboard.m_83489_(factionId);
        if (team == null) return list;
        for (ServerPlayer p : level.m_7654_().m_6846_().m_11314_()) {
            // Membership is decided by whether the player's name is listed in the team named after
            // factionId.
            if (team.m_6809_().contains(p.m_6302_())) list.add(p);
        }
        return list;
    }

    private static boolean isPlayerInFaction(ServerPlayer player, String factionId) {
        // The team name must equal factionId exactly. A player with no team is never in a faction.
        return player.m_5647_() != null && factionId.equals(player.m_5647_().m_5758_());
    }

    private AssaultManager() {}
}
