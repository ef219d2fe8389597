/*
 * Registers two join commands with no requires gate. village_join_defense checks that the source
 * is a ServerPlayer, then hands the player and an integer id to DefenseManager.join.
 * village_join_assault passes the result of m_230896_ and its id straight to AssaultManager.join
 * without any check and returns 1.
 */
package com.example.villagerecruits.commands;

import com.example.villagerecruits.diplomacy.AssaultManager;
import com.example.villagerecruits.diplomacy.DefenseManager;
import com.mojang.brigadier.arguments.IntegerArgumentType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;

/**
 * /village_join_defense <defenseId>
 * Player joins the village defense with the given id.
 */
public class JoinDefenseCommand {

    public static void register(RegisterCommandsEvent event) {
        event.getDispatcher().register(
                Commands.m_82127_("village_join_defense")
                        .then(Commands.m_82129_("id", IntegerArgumentType.integer())
                                .executes(ctx -> join(ctx.getSource(),
                                        IntegerArgumentType.getInteger(ctx, "id"))))
        );
        // Target of the [JOIN] button of an assault (AssaultManager).
        event.getDispatcher().register(Commands.m_82127_("village_join_assault")
                .then(Commands.m_82129_("id", IntegerArgumentType.integer())
                        .executes(ctx -> { AssaultManager.join(ctx.getSource().m_230896_(), IntegerArgumentType.getInteger(ctx, "id")); return 1; })));
    }

    private static int join(CommandSourceStack source, int defenseId) {
        if (!(source.m_81373_() instanceof ServerPlayer player)) {
            source.m_81352_(Component.m_237113_("Only a player can join a defense."));
            return 0;
        }
        // Returns 1 whenever a player source reached the manager, whatever join then decides about
        // the id.
        DefenseManager.join(player, defenseId);
        return 1;
    }
}
