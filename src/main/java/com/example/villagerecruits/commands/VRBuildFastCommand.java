/*
 * Operator command that finds the faction nearest the calling player and asks
 * VillageBuilderManager.rushNearest to rush a build for it, then prints the message it returns.
 * run stops early only when there is no player source or the nearest faction is missing or has no
 * center; those cases return 0. The header lines are sent before the rush is tried, so they appear
 * even when it fails, and the command returns 1 either way.
 */
package com.example.villagerecruits.commands;

import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;
import com.example.villagerecruits.structures.workers.VillageBuilderManager;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;

/**
 * /vrbuildfast
 *
 * Rushes the nearest build of the faction village closest to the player.
 */
public final class VRBuildFastCommand {

    private VRBuildFastCommand() {}

    /**
     * Swallows any exception from sending, so a failed header line cannot stop the rush call that
     * follows.
     */
    private static void safe(CommandSourceStack src, String msg) {
        try { src.m_288197_(() -> Component.m_237113_(msg), false); }
        catch (Exception ignored) {}
    }

    public static void register(RegisterCommandsEvent event) {
        event.getDispatcher().register(
            Commands.m_82127_("vrbuildfast")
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
        VillageFaction faction = VillageFactionManager.getNearestFaction(level, player.m_20183_());
        // A faction without a center gets the same message as no faction at all.
        if (faction == null || faction.center == null) {
            safe(source, "§cNo village found nearby!");
            return 0;
        }

        safe(source, "§e=== BUILD FAST ===");
        safe(source, "§bFaction: §f" + faction.id + " §7@ " + faction.center);

        // A null result is replaced with a generic failure text. Any non-null string is shown as
        // it is, whether it reports success or not.
        String result = VillageBuilderManager.rushNearest(level, faction);
        safe(source, result != null ? result : "§cCannot build right now.");
        return 1;
    }
}
