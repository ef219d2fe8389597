/*
 * Registers an operator command that asks VillageRebellionManager to force a rebellion near the
 * calling player, with an optional fraction argument. Both command forms lead into forceRebel,
 * which turns away non-player sources, passes the player's level and position to the manager, and
 * reports the text it returns. That text counts as success only when it begins with "Rebellion".
 * Anything else, including null (which prints as "null"), is shown as an error and the command
 * returns 0.
 */
package com.example.villagerecruits.commands;

import com.mojang.brigadier.arguments.DoubleArgumentType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.RegisterCommandsEvent;

/**
 * /village_force_rebel [fraction]
 * Forces the nearest faction village to rebel immediately.
 * The fraction defaults to 0.75.
 * Operator-level 2 required.
 */
public class ForceRebellionCommand {

    /**
     * Used when the command is typed without the fraction argument; it lies inside the argument's
     * accepted range of 0.0 to 1.0.
     */
    private static final double DEFAULT_FRACTION = 0.75;

    public static void register(RegisterCommandsEvent event) {
        // The bare literal runs with the default, while the child node parses a double that
        // Brigadier rejects outside 0.0 to 1.0, so forceRebel never receives an out-of-range
        // fraction from either path.
        event.getDispatcher().register(
                Commands.m_82127_("village_force_rebel")
                        .requires(src -> src.m_6761_(2))
                        .executes(ctx -> forceRebel(ctx.getSource(), DEFAULT_FRACTION))
                        .then(Commands.m_82129_("fraction", DoubleArgumentType.doubleArg(0.0, 1.0))
                                .executes(ctx -> forceRebel(ctx.getSource(),
                                        DoubleArgumentType.getDouble(ctx, "fraction"))))
        );
    }

    private static int forceRebel(CommandSourceStack source, double fraction) {
        if (!(source.m_81373_() instanceof Player player)) {
            source.m_81352_(Component.m_237113_("Only a player can use this command."));
            return 0;
        }

        // The manager takes a ServerLevel, so the player's level is cast before the call.
        ServerLevel level = (ServerLevel) player.m_9236_();
        String result = com.example.villagerecruits.rebellion.VillageRebellionManager
                .forceRebellion(level, player.m_20183_(), fraction);

        // Success is decided only by the message prefix, and the 1 or 0 returned becomes the
        // command's result.
        if (result != null && result.startsWith("Rebellion")) {
            source.m_288197_(() -> Component.m_237113_("§6[VR REBEL] §r" + result), true);
            return 1;
        } else {
            source.m_81352_(Component.m_237113_("§c[VR REBEL] §r" + result));
            return 0;
        }
    }
}
