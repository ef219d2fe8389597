/*
 * Opens the faction editor for the player who runs vrfaction by sending that player an
 * S2CFactionEditorData packet built from their server; sources that are not players get an error
 * instead.
 */
package com.example.villagerecruits.commands;

import com.example.villagerecruits.network.S2CFactionEditorData;
import com.example.villagerecruits.network.VRNetwork;
import com.mojang.brigadier.context.CommandContext;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * /vrfaction - opens the in-game faction editor for the calling player.
 */
public class VrFactionCommand {

    /**
     * The requires check passes 2 to m_6761_, while the status commands pass 0.
     */
    public static void register(RegisterCommandsEvent event) {
        event.getDispatcher().register(
            Commands.m_82127_("vrfaction")
                .requires(src -> src.m_6761_(2))
                .executes(VrFactionCommand::open)
        );
    }

    private static int open(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer player = ctx.getSource().m_230896_();
        // A null player means the source is not a player, so nothing is sent and 0 is returned.
        if (player == null) {
            ctx.getSource().m_81352_(Component.m_237113_("Only a player can open the faction editor."));
            return 0;
        }
        // Send the faction editor data to this player.
        VRNetwork.CHANNEL.send(
            PacketDistributor.PLAYER.with(() -> player),
            S2CFactionEditorData.build(player.m_20194_(), true));
        return 1;
    }
}
