/*
 * Registers /vrstructure for permission level 2; when a player runs it, the server sends that
 * player the structure-editor data built by S2CStructureEditorData over the mod's network channel.
 */
package com.example.villagerecruits.commands;

import com.example.villagerecruits.network.S2CStructureEditorData;
import com.example.villagerecruits.network.VRNetwork;
import com.mojang.brigadier.context.CommandContext;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * <b>/vrstructure</b> (OP) — opens the faction-structure editor.
 *
 * <p>No subcommands: the server sends {@code S2CStructureEditorData} to the
 * running player.
 */
public class VrStructureCommand {

    public static void register(RegisterCommandsEvent event) {
        event.getDispatcher().register(
                Commands.m_82127_("vrstructure")
                        .requires(src -> src.m_6761_(2)) // OP level required
                        .executes(VrStructureCommand::open)
        );
    }

    /**
     * Console and command-block sources have no player to receive the packet, so they get an error
     * and 0. For a player, the packet goes only to that player.
     */
    private static int open(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer player = ctx.getSource().m_230896_();
        if (player == null) {
            ctx.getSource().m_81352_(Component.m_237113_("Only a player can open the structure editor."));
            return 0;
        }
        VRNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                S2CStructureEditorData.build(player, true));
        return 1;
    }
}
