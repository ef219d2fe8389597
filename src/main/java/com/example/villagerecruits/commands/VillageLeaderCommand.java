/*
 * Exposes the village leader interactions as subcommands of one root command. Each subcommand
 * parses its arguments, checks through a shared helper that the source is a player, and passes the
 * player and arguments to the diplomacy, hiring or rebellion manager that does the work. The
 * handlers hold no state of their own and check nothing past the argument types, so results and
 * messages come from the managers.
 */
package com.example.villagerecruits.commands;

import com.example.villagerecruits.diplomacy.LeaderHireManager;
import com.example.villagerecruits.diplomacy.LeaderInteractionManager;
import com.example.villagerecruits.diplomacy.PlayerDiplomacyConsent;
import com.example.villagerecruits.rebellion.PlayerRebellionManager;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;

/** /village_leader — comida, guerra, rebelión, diplomacia, órdenes y contratación con el líder de aldea. */
public class VillageLeaderCommand {

    /**
     * The tree mixes no-argument leaves (food, warlist, rebel, orders) with argument branches; a
     * branch such as war with no argument has no executes, so Brigadier rejects it as incomplete.
     */
    public static void register(RegisterCommandsEvent event) {
        event.getDispatcher().register(
            Commands.m_82127_("village_leader")
                .then(Commands.m_82127_("food")
                    .executes(c -> food(c.getSource())))
                .then(Commands.m_82127_("warlist")
                    .executes(c -> warlist(c.getSource())))
                .then(Commands.m_82127_("war")
                    .then(Commands.m_82129_("faction", StringArgumentType.string())
                        .executes(c -> war(c.getSource(), StringArgumentType.getString(c, "faction")))))
                .then(Commands.m_82127_("rebel")
                    .executes(c -> rebel(c.getSource())))
                .then(Commands.m_82127_("diplomacy")
                    .then(Commands.m_82127_("accept")
                        .then(Commands.m_82129_("id", IntegerArgumentType.integer())
                            .executes(c -> diplomacy(c.getSource(),
                                IntegerArgumentType.getInteger(c, "id"), true))))
                    .then(Commands.m_82127_("refuse")
                        .then(Commands.m_82129_("id", IntegerArgumentType.integer())
                            .executes(c -> diplomacy(c.getSource(),
                                IntegerArgumentType.getInteger(c, "id"), false)))))
                .then(Commands.m_82127_("orders")
                    .executes(c -> orders(c.getSource())))
                .then(Commands.m_82127_("autoattack")
                    .then(Commands.m_82129_("on", BoolArgumentType.bool())
                        .executes(c -> autoAttack(c.getSource(),
                            BoolArgumentType.getBool(c, "on")))))
                .then(Commands.m_82127_("autoexpand")
                    .then(Commands.m_82129_("on", BoolArgumentType.bool())
                        .executes(c -> autoExpand(c.getSource(),
                            BoolArgumentType.getBool(c, "on")))))
                .then(Commands.m_82127_("hire")
                    .executes(c -> hireMenu(c.getSource()))
                    .then(Commands.m_82129_("type", StringArgumentType.string())
                        .executes(c -> chooseGroup(c.getSource(),
                            StringArgumentType.getString(c, "type")))
                        .then(Commands.m_82129_("group", StringArgumentType.string())
                            .executes(c -> hire(c.getSource(),
                                StringArgumentType.getString(c, "type"),
                                StringArgumentType.getString(c, "group"))))))
        );
    }

    /**
     * Every handler follows the same pattern: it returns 0 only when the source is not a player,
     * and otherwise returns 1 after delegating, whatever the manager decides.
     */
    private static int food(CommandSourceStack source) {
        ServerPlayer player = asPlayer(source); if (player == null) return 0;
        LeaderInteractionManager.giveFood(player); return 1;
    }

    private static int warlist(CommandSourceStack source) {
        ServerPlayer player = asPlayer(source); if (player == null) return 0;
        LeaderInteractionManager.sendWarTargets(player); return 1;
    }

    private static int war(CommandSourceStack source, String faction) {
        ServerPlayer player = asPlayer(source); if (player == null) return 0;
        LeaderInteractionManager.requestWar(player, faction); return 1;
    }

    private static int rebel(CommandSourceStack source) {
        ServerPlayer player = asPlayer(source); if (player == null) return 0;
        PlayerRebellionManager.requestRebellion(player); return 1;
    }

    /**
     * Both diplomacy branches share this handler, so accept and refuse reach the same consent call
     * with the id and the flag.
     */
    private static int diplomacy(CommandSourceStack source, int id, boolean accept) {
        ServerPlayer player = asPlayer(source); if (player == null) return 0;
        PlayerDiplomacyConsent.respond(player, id, accept); return 1;
    }

    private static int orders(CommandSourceStack source) {
        ServerPlayer player = asPlayer(source); if (player == null) return 0;
        LeaderInteractionManager.openOrders(player); return 1;
    }

    private static int autoAttack(CommandSourceStack source, boolean on) {
        ServerPlayer player = asPlayer(source); if (player == null) return 0;
        LeaderInteractionManager.setAutoAttack(player, on); return 1;
    }

    private static int autoExpand(CommandSourceStack source, boolean on) {
        ServerPlayer player = asPlayer(source); if (player == null) return 0;
        LeaderInteractionManager.setAutoExpand(player, on); return 1;
    }

    private static int hireMenu(CommandSourceStack source) {
        ServerPlayer player = asPlayer(source); if (player == null) return 0;
        LeaderHireManager.openHireMenu(player); return 1;
    }

    private static int chooseGroup(CommandSourceStack source, String type) {
        ServerPlayer player = asPlayer(source); if (player == null) return 0;
        LeaderHireManager.openGroupSelection(player, type); return 1;
    }

    private static int hire(CommandSourceStack source, String type, String group) {
        ServerPlayer player = asPlayer(source); if (player == null) return 0;
        LeaderHireManager.hire(player, type, group); return 1;
    }

    /**
     * The pattern match both tests and casts the source entity; sources without a player entity
     * get the error text and null, and every caller stops on that null.
     */
    private static ServerPlayer asPlayer(CommandSourceStack source) {
        if (source.m_81373_() instanceof ServerPlayer player) return player;
        source.m_81352_(Component.m_237113_("Only a player can talk to a village leader."));
        return null;
    }
}
