/*
 * Provides two chat commands that report village faction centers from VillageFactionManager.
 * villcenter prints the main center of the faction the manager returns for the source's position.
 * villcenters lists every faction with its main center and any additional centers, each with its
 * distance from the source. Both commands return 0 when there is nothing to show.
 */
package com.example.villagerecruits.commands;

import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;

import java.util.Collection;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraftforge.event.RegisterCommandsEvent;

public class VillageCenterCommand {

    public static void register(RegisterCommandsEvent event) {
        // Both commands are registered with the same requirement, and neither takes arguments.
        event.getDispatcher().register(Commands.m_82127_("villcenter")
            .requires(src -> src.m_6761_(0))
            .executes(ctx -> showNearestCenter(ctx.getSource())));

        event.getDispatcher().register(Commands.m_82127_("villcenters")
            .requires(src -> src.m_6761_(0))
            .executes(ctx -> showAllCenters(ctx.getSource())));
    }

    private static int showNearestCenter(CommandSourceStack source) {
        ServerLevel level = source.m_81372_();
        BlockPos playerPos = BlockPos.m_274446_(source.m_81371_());

        VillageFaction faction = VillageFactionManager.getNearestFaction(level, playerPos);
        // A faction without a center counts as not found and returns 0, the same as no faction at
        // all.
        if (faction != null && faction.center != null) {
            var c = faction.center;
            source.m_288197_(() -> Component.m_237113_(
                "[VR CENTER] Main center of " + faction.id
                + " → " + c.m_123341_() + " " + c.m_123342_() + " " + c.m_123343_()
            ), false);
            return 1;
        }

        source.m_288197_(() -> Component.m_237113_("[VR CENTER] No village found."), false);
        return 0;
    }

    private static int showAllCenters(CommandSourceStack source) {
        BlockPos playerPos = BlockPos.m_274446_(source.m_81371_());

        Collection<VillageFaction> allFactions = VillageFactionManager.getAllFactions();
        // With no factions, the command returns 0 and sends no headers.
        if (allFactions.isEmpty()) {
            source.m_288197_(() -> Component.m_237113_("[VR CENTERS] No faction found."), false);
            return 0;
        }

        for (VillageFaction faction : allFactions) {
            // Each faction gets its own header line, followed by its main center and then its
            // additional centers.
            source.m_288197_(() -> Component.m_237113_(
                "§e=== Faction: " + faction.id + " ==="
            ), false);

            if (faction.center != null) {
                // The distance is the square root of the value from m_123331_, truncated by the
                // int cast: a value of 50 gives about 7.07 and prints 7.
                double dist = Math.sqrt(faction.center.m_123331_(playerPos));
                source.m_288197_(() -> Component.m_237113_(
                    "§a[MAIN] §f" + faction.center.m_123341_() + " " + faction.center.m_123342_() + " " + faction.center.m_123343_()
                    + "  §7(distance: " + (int) dist + ")"
                ), false);
            }

            // Each additional center gets its own message; an empty list prints a single
            // placeholder line instead.
            if (!faction.additionalCenters.isEmpty()) {
                for (BlockPos extra : faction.additionalCenters) {
                    double dist = Math.sqrt(extra.m_123331_(playerPos));
                    source.m_288197_(() -> Component.m_237113_(
                        "§b[CONQUERED] §f" + extra.m_123341_() + " " + extra.m_123342_() + " " + extra.m_123343_()
                        + "  §7(distance: " + (int) dist + ")"
                    ), false);
                }
            } else {
                source.m_288197_(() -> Component.m_237113_("§7(No center conquered)"), false);
            }
        }

        return 1;
    }
}
