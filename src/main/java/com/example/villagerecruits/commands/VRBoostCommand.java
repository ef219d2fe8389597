/*
 * Finds the village center closest to the calling player that is not active, skipping factions
 * whose id starts with village_rebel_, and asks VillageBoostManager.activate to start or renew a
 * boost there. run walks every center of every faction from VillageFactionManager and keeps the
 * closest one by squared distance. It then fetches the faction again by id before activating. The
 * boolean from activate chooses between the RENEWED and ACTIVATED headings.
 */
package com.example.villagerecruits.commands;

import com.example.villagerecruits.economy.VillageBoostManager;
import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;

/**
 * /vrboost
 *
 * Activates a "boost" on the OFFLINE village closest to the player.
 *
 * Behavior:
 *  - Rebel factions are skipped
 *  - Village center must not be active (offline)
 *  - Repeat call on the same village renews the boost
 *
 * Permission: OP level 2 (matches /givepoints convention).
 */
public final class VRBoostCommand {

    private VRBoostCommand() {}

    private static void safe(CommandSourceStack src, String msg) {
        // Exceptions from sending feedback are swallowed, so a failed message cannot interrupt run
        // after the boost has been armed.
        try { src.m_288197_(() -> Component.m_237113_(msg), false); }
        catch (Exception ignored) {}
    }

    public static void register(RegisterCommandsEvent event) {
        event.getDispatcher().register(
            Commands.m_82127_("vrboost")
                .requires(src -> src.m_6761_(2))
                .executes(ctx -> run(ctx.getSource()))
        );
    }

    private static int run(CommandSourceStack source) {
        ServerPlayer player = source.m_230896_();
        if (player == null) {
            safe(source, "§cOnly a player can use this command.");
            return 0;
        }
        ServerLevel level = (ServerLevel) player.m_9236_();
        BlockPos playerPos = player.m_20183_();

        // Pick the OFFLINE center closest to the player.
        String bestFactionId = null;
        BlockPos bestCenter  = null;
        // Starting at Double.MAX_VALUE lets the first eligible center win its comparison.
        double bestDist      = Double.MAX_VALUE;

        for (VillageFaction f : VillageFactionManager.getAllFactions()) {
            // Rebel factions are recognised only by this id prefix.
            if (f.id.startsWith("village_rebel_")) continue;
            for (BlockPos c : VillageFactionManager.getAllCentersOfFaction(f)) {
                if (c == null) continue;
                if (level.m_143340_(c)) continue; // village is active, not offline
                // The value is compared as is and later square-rooted for display, so it serves as
                // a squared distance. A center 30 blocks east and 40 north gives 2500, which is
                // shown as 50 blocks away.
                double d = c.m_123331_(playerPos);
                // A strict less-than keeps the first center found when two are the same distance
                // away.
                if (d < bestDist) {
                    bestDist      = d;
                    bestFactionId = f.id;
                    bestCenter    = c;
                }
            }
        }

        if (bestCenter == null) {
            safe(source, "§cNo OFFLINE village found nearby (every village around you is currently loaded).");
            return 0;
        }

        // The faction is looked up again by id rather than reusing the loop's object. A null
        // result is reported as the village having vanished.
        VillageFaction faction = VillageFactionManager.getFaction(bestFactionId);
        if (faction == null) {
            safe(source, "§cVillage vanished before the boost could be armed, try again.");
            return 0;
        }

        boolean renewed = VillageBoostManager.activate(level, faction, bestCenter);

        safe(source, "§e=== VILLAGE BOOST " + (renewed ? "RENEWED" : "ACTIVATED") + " ===");
        safe(source, "§bFaction: §f" + faction.id + " §7@ " + bestCenter
                + " §7(" + (int) Math.sqrt(bestDist) + " blocks away)");
        return 1;
    }
}
