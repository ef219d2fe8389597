/*
 * Registers an operator command that adds the same amount to each of the three point counters on
 * the faction nearest the calling player, then reports the new totals. Both the argument-less form
 * and the amount form run through run. run needs a player source and finds the faction through
 * VillageFactionManager. It changes the faction's fields directly and calls m_77762_ on
 * VillageFactionSaveData only after all three additions. All feedback goes through safe, so a
 * failed message cannot interrupt run partway.
 */
package com.example.villagerecruits.commands;

import com.example.villagerecruits.data.VillageFactionSaveData;
import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;
import com.mojang.brigadier.arguments.IntegerArgumentType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;

/**
 * /givepoints [amount]
 * Adds the given amount, independently on each of the three separate treasuries
 * (economyPoints, expansionPoints, constructionPoints) of the nearest nearby village.
 * Default amount: 1000.
 * Op-level 2 required.
 */
public class GivePointsCommand {

    private static final int DEFAULT_AMOUNT = 1000;

    /** Safe send within command context - never throws. */
    private static void safe(CommandSourceStack src, String msg) {
        // Any exception thrown while sending is caught and dropped, so a failed message after the
        // additions never aborts the command or undoes the change.
        try { src.m_288197_(() -> Component.m_237113_(msg), false); } catch (Exception ignored) {}
    }

    public static void register(RegisterCommandsEvent event) {
        event.getDispatcher().register(
            Commands.m_82127_("givepoints")
                .requires(src -> src.m_6761_(2))
                .executes(ctx -> run(ctx.getSource(), DEFAULT_AMOUNT))
                .then(Commands.m_82129_("amount", IntegerArgumentType.integer(0))
                    .executes(ctx -> run(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "amount"))))
        );
    }

    private static int run(CommandSourceStack source, int amount) {
        ServerPlayer player = source.m_230896_();
        if (player == null) {
            safe(source, "§cOnly a player can use this command.");
            return 0;
        }
        ServerLevel level = (ServerLevel) player.m_9236_();

        VillageFaction faction = VillageFactionManager.getNearestFaction(level, player.m_20183_());
        if (faction == null) {
            safe(source, "§cNo village found nearby!");
            return 0;
        }

        // Each counter receives the full amount rather than a share of it: with amount 1000, all
        // three rise by 1000, which is 3000 points in total.
        faction.economyPoints     += amount;
        faction.expansionPoints   += amount;
        faction.constructionPoints += amount;
        // Called once, after all three fields hold their final values.
        VillageFactionSaveData.get(level).m_77762_();

        safe(source, "§a+" + amount + " §7to every treasury of faction §b" + faction.id);
        safe(source, "§7economy=§f" + faction.economyPoints + " §7expansion=§f"
                + faction.expansionPoints + " §7construction=§f" + faction.constructionPoints);
        return 1;
    }
}
