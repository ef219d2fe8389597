/*
 * Prints the last stored evolution log of the village faction nearest the calling player, or a
 * notice that none is recorded.
 */
package com.example.villagerecruits.commands;

import com.example.villagerecruits.events.VillageRecruitEvolution;
import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;
import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class VillageEvolutionCommand {

    /**
     * Brigadier merges repeated registrations of the same root literal, so this evolution branch
     * can sit beside other vf subcommands.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(
                Commands.m_82127_("vf")
                        .then(Commands.m_82127_("evolution")
                                .executes(ctx -> {
                                    CommandSourceStack source = ctx.getSource();
                                    ServerPlayer player = source.m_230896_();
                                    // Unlike the economy report, a non-player source returns 0
                                    // here without any message.
                                    if (player == null) return 0;

                                    VillageFaction faction = VillageFactionManager.getNearestFaction(
                                            player.m_284548_(),
                                            player.m_20183_()
                                    );
                                    if (faction == null) {
                                        source.m_81352_(Component.m_237113_("No faction found."));
                                        return 0;
                                    }

                                    // The log is looked up by faction id; null means nothing is
                                    // recorded for that id, and both branches return 1 because a
                                    // report was sent.
                                    String log = VillageRecruitEvolution.getLastEvolutionLog(
                                            faction.id
                                    );
                                    if (log == null) {
                                        source.m_288197_(() -> Component.m_237113_(
                                                "No evolution recorded for " + faction.id
                                        ), false);
                                    } else {
                                        source.m_288197_(() -> Component.m_237113_(
                                                "=== Last Evolution ===\n"
                                                        + "Faction: " + faction.id + "\n"
                                                        + log
                                        ), false);
                                    }
                                    return 1;
                                })
                        )
        );
    }
}
