/*
 * Provides an operator-only command that forces an expansion for the village faction nearest the
 * calling player, plus a subcommand that toggles a static DEBUG flag at runtime. forceExpand
 * resolves the faction and passes VillageExpansionManager a consumer that routes each message
 * through debug. debug prints to stdout and to the caller's chat only while DEBUG is true. The
 * bare command asks for immediate expansion and "delayed" asks for non-immediate.
 */
package com.example.villagerecruits.commands;

import com.example.villagerecruits.expansion.VillageExpansionManager;
import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.context.CommandContext;

import java.util.function.Consumer;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.RegisterCommandsEvent;

public class ForceExpansionCommand {

    /** If true, expansion debug is printed to console and chat. Configurable via command. */
    public static boolean DEBUG = true;

    /**
     * Subcommands:
     *
     *  /village_force_expand            -> immediate expansion (force)
     *  /village_force_expand delayed    -> non-immediate expansion
     *  /village_force_expand debug <true|false>
     */
    public static void register(RegisterCommandsEvent event) {
        // The level 2 requirement on the root covers both literals. The debug literal has no
        // executes of its own, so it forms a complete command only with the boolean argument.
        event.getDispatcher().register(
            Commands.m_82127_("village_force_expand")
                .requires(src -> src.m_6761_(2))

                // Default: force immediate
                .executes(ctx -> forceExpand(ctx.getSource(), true))

                // With arg: /village_force_expand delayed
                .then(Commands.m_82127_("delayed")
                    .executes(ctx -> forceExpand(ctx.getSource(), false))
                )

                // To enable/disable debug live: /village_force_expand debug true|false
                .then(Commands.m_82127_("debug")
                    .then(Commands.m_82129_("enabled", BoolArgumentType.bool())
                        .executes(ForceExpansionCommand::setDebug)
                    )
                )
        );
    }

    // -------------------------------------------------------------------------
    // DEBUG HELPERS
    // -------------------------------------------------------------------------
    private static int setDebug(CommandContext<CommandSourceStack> ctx) {
        boolean val = BoolArgumentType.getBool(ctx, "enabled");
        // DEBUG is static and server-wide, so the new value applies to every later debug message
        // from any caller.
        DEBUG = val;

        ctx.getSource().m_288197_(
            () -> Component.m_237113_("[VR EXP] Debug espansione: " + (val ? "ON" : "OFF")),
            true
        );
        System.out.println("[VR EXP] Debug espansione impostato a " + val);
        return 1;
    }

    // -------------------------------------------------------------------------
    private static int forceExpand(CommandSourceStack source, boolean immediate) {
        if (!(source.m_81373_() instanceof Player player)) {
            source.m_81352_(Component.m_237113_("Only a player can use this command."));
            return 0;
        }

        ServerLevel level = (ServerLevel) player.m_9236_();
        // Same nearest-valid-attacker lookup as the force attack command, taken from the player's
        // position.
        VillageFaction faction = VillageFactionManager.getNearestValidAttackerFaction(
            level,
            player.m_20183_()
        );

        if (faction == null) {
            source.m_81352_(Component.m_237113_("No valid village found near you."));
            return 0;
        }

        // Consumer<String> to get logs in chat if debug is ON
        Consumer<String> debug = msg -> debug(source, msg);

        // The consumer captures this caller's source, so debug output from the manager during this
        // call reaches the player who ran it.
        boolean ok = VillageExpansionManager.forceExpansionForFaction(level, faction, immediate, debug);

        // Both outcomes name the faction ID; only success returns 1.
        if (ok) {
            source.m_288197_(() ->
                Component.m_237113_("[VR EXP] Espansione forzata avviata per '"
                    + faction.id + "'."), true);
            return 1;
        } else {
            source.m_81352_(Component.m_237113_("[VR EXP] Espansione forzata fallita per '"
                + faction.id + "' (vedi debug/log)."));
            return 0;
        }
    }

    // -------------------------------------------------------------------------
    // Debug sent also to the source (chat) if DEBUG=true
    // -------------------------------------------------------------------------
    private static void debug(CommandSourceStack source, String msg) {
        // The flag is read on each message, so toggling it mid-run affects only the messages that
        // follow.
        if (!DEBUG) return;

        // Console
        System.out.println("[VR EXP DEBUG] " + msg);

        // Chat to the command executor
        source.m_243053_(Component.m_237113_("§e[VR EXP] §r" + msg));
    }
}
