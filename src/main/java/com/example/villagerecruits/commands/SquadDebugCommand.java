/*
 * Registers vrsquaddebug, which flips the debug toggle in VillageSquadManager and tells the caller
 * the state that toggleDebug returns. Both register overloads end in the same dispatcher
 * registration, so the command can be wired from a RegisterCommandsEvent or from a dispatcher
 * directly.
 */
package com.example.villagerecruits.commands;

import com.example.villagerecruits.npcgroups.VillageSquadManager;
import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraftforge.event.RegisterCommandsEvent;

/**
 * /vrsquaddebug
 *
 * Toggles group-movement diagnostic messages in chat. Only the village
 * closest to each player produces messages for that player.
 */
public class SquadDebugCommand {

    /**
     * Only unwraps the event's dispatcher and delegates.
     */
    public static void register(RegisterCommandsEvent event) {
        register(event.getDispatcher());
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(
                Commands.m_82127_("vrsquaddebug")
                        .requires(src -> src.m_6761_(2))
                        .executes(ctx -> {
                            // The state shown comes from toggleDebug's return value and is not
                            // tracked here. Starting from off, two calls in a row report ON and
                            // then OFF.
                            boolean on = VillageSquadManager.toggleDebug();
                            ctx.getSource().m_288197_(() -> Component.m_237113_(
                                    (on ? ChatFormatting.GREEN + "[VR] Squad move-debug ON"
                                        : ChatFormatting.RED   + "[VR] Squad move-debug OFF")
                                    + ChatFormatting.GRAY + " (messages only from the village closest to each player)"),
                                    true);
                            return 1;
                        })
        );
    }
}
