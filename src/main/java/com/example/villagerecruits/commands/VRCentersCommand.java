/*
 * Operator command vr_centers that lists each position-to-faction entry held by
 * VillageCenterOwnershipData for the source's level. execute sends a heading, then either one line
 * saying no center is registered or one line per map entry. It returns 1 in every case, including
 * the empty one. Like SpawnerControlCommand, it takes the dispatcher directly.
 */
package com.example.villagerecruits.commands;

import com.example.villagerecruits.data.VillageCenterOwnershipData;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;

import java.util.Map;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;

public class VRCentersCommand {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(
            Commands.m_82127_("vr_centers")
                .requires(src -> src.m_6761_(2))
                .executes(VRCentersCommand::execute)
        );
    }

    private static int execute(CommandContext<CommandSourceStack> ctx) {
        // The level comes from the command source itself and no player is required, so non-player
        // sources can also get a listing.
        ServerLevel level = ctx.getSource().m_81372_();
        VillageCenterOwnershipData data = VillageCenterOwnershipData.get(level);
        ctx.getSource().m_288197_(
            () -> Component.m_237113_("=== Village Centers Ownership ==="),
            false
        );
        if (data.getAll().isEmpty()) {
            ctx.getSource().m_288197_(
                () -> Component.m_237113_("No center registered."),
                false
            );
            return 1;
        }
        // Lines follow the iteration order of the map getAll returns; this code does not sort
        // them.
        for (Map.Entry<BlockPos, String> entry : data.getAll().entrySet()) {
            BlockPos pos = entry.getKey();
            String faction = entry.getValue();
            // pos and faction sit in effectively final locals so that the feedback supplier lambda
            // can capture them.
            ctx.getSource().m_288197_(
                () -> Component.m_237113_("Center " + pos + " → faction: " + faction),
                false
            );
        }
        return 1;
    }
}
