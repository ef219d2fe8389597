/*
 * Provides an operator-only command that makes the village faction nearest the calling player
 * attack its closest enemy village. forceAttack picks the attacker faction and its claim center
 * nearest the player. It then scans all factions for those the diplomacy manager marks ENEMY and
 * keeps the one whose nearest center lies closest to that attacker center. After a per-attacker
 * cooldown check, it hands both factions and both centers to AssaultManager.launch and reports the
 * pairing to chat and stdout.
 */
package com.example.villagerecruits.commands;

import com.example.villagerecruits.claim.VillageClaimIntegration;
import com.example.villagerecruits.diplomacy.AssaultManager;
import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;
import com.talhanation.recruits.FactionEvents;
import com.talhanation.recruits.world.RecruitsDiplomacyManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.RegisterCommandsEvent;

public class ForceAttackCommand {

    // -------------------------------------------------------------------------
    // Defensive cooldown to prevent spam
    // -------------------------------------------------------------------------
    private static final long TELEPORT_COOLDOWN_MS = 10_000L; // 10 seconds
    /**
     * Maps attacker faction ID to the earliest epoch-millisecond time another forced attack may
     * start. It is static and in memory only, and this class never removes entries.
     */
    private static final Map<String, Long> NEXT_TELEPORT_TIME = new HashMap<>();

    public static void register(RegisterCommandsEvent event) {
        event.getDispatcher().register(
            Commands.m_82127_("village_force_attack")
                // Available only to OP (permission level 2)
                .requires(src -> src.m_6761_(2))
                .executes(ctx -> forceAttack(ctx.getSource()))
        );
    }

    private static int forceAttack(CommandSourceStack source) {
        // A source whose entity is not a Player gets an error and a result of 0.
        if (!(source.m_81373_() instanceof Player player)) {
            source.m_81352_(Component.m_237113_("Only a player can use this command."));
            return 0;
        }

        ServerLevel level = (ServerLevel) player.m_9236_();

        // 1. Nearest valid attacker village (ATTACKER)
        VillageFaction attacker = VillageFactionManager.getNearestValidAttackerFaction(level, player.m_20183_());
        if (attacker == null) {
            source.m_81352_(Component.m_237113_("No nearby village found."));
            return 0;
        }

        // We take its valid claim closest to the player as reference point
        List<BlockPos> centersA = VillageClaimIntegration.getCentersForFaction(level, attacker.id);
        if (centersA == null || centersA.isEmpty()) {
            source.m_81352_(Component.m_237113_("The attacking village has no valid claims."));
            return 0;
        }
        // Picks the attacker claim center with the smallest distance to the player's position;
        // this becomes the reference point for the whole enemy search.
        BlockPos attackerCenter = centersA.stream()
                .min((a, b) -> Double.compare(
                        a.m_123331_(player.m_20183_()),
                        b.m_123331_(player.m_20183_())))
                .orElse(null);
        if (attackerCenter == null) {
            source.m_81352_(Component.m_237113_("Cannot determine the attacking center."));
            return 0;
        }

        // 2. Find the nearest enemy village to ATTACKER's claim (not to the player)
        RecruitsDiplomacyManager diplo = FactionEvents.recruitsDiplomacyManager;

        VillageFaction[] foundDefenderHolder = new VillageFaction[1];
        double bestDist = Double.MAX_VALUE;
        for (VillageFaction vfB : VillageFactionManager.getAllFactions()) {
            if (vfB == null || vfB.id == null) continue;
            if (vfB.id.equals(attacker.id)) continue; // ignore itself
            // Only factions the diplomacy manager reports as exactly ENEMY of the attacker are
            // candidates; every other status is skipped.
            if (diplo.getRelation(attacker.id, vfB.id)
                    != RecruitsDiplomacyManager.DiplomacyStatus.ENEMY) continue;

            List<BlockPos> centersB = VillageClaimIntegration.getCentersForFaction(level, vfB.id);
            if (centersB == null || centersB.isEmpty()) continue;

            // Distance is measured from the attacker's chosen center, not from the player. For
            // example, an enemy center 50 blocks from it beats one 80 away, even if the latter is
            // nearer the player.
            BlockPos nearestB = centersB.stream()
                    .min((a, b) -> Double.compare(a.m_123331_(attackerCenter), b.m_123331_(attackerCenter)))
                    .orElse(null);
            if (nearestB == null) continue; // defensive: never dereference null

            double dist = nearestB.m_123331_(attackerCenter);
            // The strict less-than keeps the first faction met when two are equally close.
            if (dist < bestDist) {
                bestDist = dist;
                foundDefenderHolder[0] = vfB;
            }
        }
        VillageFaction foundDefender = foundDefenderHolder[0];

        if (foundDefender == null) {
            source.m_81352_(Component.m_237113_("No valid enemy village found."));
            return 0;
        }

        // 3. Closest valid claim of the enemy village relative to the attacker
        List<BlockPos> centersB = VillageClaimIntegration.getCentersForFaction(level, foundDefender.id);
        // The winner's centers are fetched again and its nearest center is recomputed with the
        // same attacker-center ordering used in the loop.
        if (centersB == null || centersB.isEmpty()) {
            source.m_81352_(Component.m_237113_("The enemy village has no valid claims."));
            return 0;
        }
        BlockPos defenderCenter = centersB.stream()
                .min((a, b) -> Double.compare(a.m_123331_(attackerCenter), b.m_123331_(attackerCenter)))
                .orElse(null);
        if (defenderCenter == null) {
            source.m_81352_(Component.m_237113_("Cannot determine the enemy center."));
            return 0;
        }

        // 4. Cooldown anti-spam (server-wide per ATTACKER faction)
        long nowMs = System.currentTimeMillis();
        // A missing entry defaults to 0, so a faction's first forced attack is never blocked.
        long nextAllowed = NEXT_TELEPORT_TIME.getOrDefault(attacker.id, 0L);
        if (nowMs < nextAllowed) {
            // Rounds the remaining time up to whole seconds; for example, 1500 ms left gives (1500
            // + 999) / 1000 = 2.
            long wait = (nextAllowed - nowMs + 999L) / 1000L;
            source.m_81352_(Component.m_237113_("Forced teleport cooldown active. Try again in " + wait + " seconds."));
            return 0;
        }
        // The cooldown is recorded before launch, so it holds whatever launch does. The next
        // allowed time is now plus 10 s plus a random jitter from 0 to just under 2 s.
        NEXT_TELEPORT_TIME.put(attacker.id, nowMs + TELEPORT_COOLDOWN_MS + (long)(Math.random() * 2000L)); // jitter 0–2s

        // 5. Launch the assault between the two claim centers
        AssaultManager.launch(level, attacker, attackerCenter, foundDefender, defenderCenter, false);

        source.m_288197_(
            () -> Component.m_237113_("Forced attack: " + attacker.id
                    + " (" + attackerCenter + ") → " + foundDefender.id
                    + " (" + defenderCenter + ")"),
            true
        );
        // Also logs the chosen pair to standard output, alongside the broadcast chat message
        // above.
        System.out.println("[VR ATTACK] Forced attack launched: attacker=" + attacker.id
                + " attackerCenter=" + attackerCenter
                + " defender=" + foundDefender.id
                + " defenderCenter=" + defenderCenter);
        return 1;
    }
}
