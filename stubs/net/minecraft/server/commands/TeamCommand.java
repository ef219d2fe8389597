// Stand-in for Minecraft's TeamCommand (not served by any registry): the host's /team join.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.scores.PlayerTeam;

/** {@code /team join <team>} (op 2): puts the command's entity on an existing scoreboard team (a faction's). */
public class TeamCommand {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("team").requires(s -> s.m_6761_(2))
                .then(Commands.m_82127_("join").then(Commands.m_82129_("team", StringArgumentType.word())
                        .executes(ctx -> join(ctx.getSource(), StringArgumentType.getString(ctx, "team"))))));
    }

    private static int join(CommandSourceStack source, String name) {
        Entity entity = source.m_81373_();
        PlayerTeam team = entity == null ? null : entity.m_9236_().m_6188_().m_83489_(name);
        if (team == null) {
            source.m_81352_(Component.m_237113_("Unknown team '" + name + "'"));
            return 0;
        }
        entity.m_9236_().m_6188_().m_6546_(entity.m_6302_(), team);
        source.m_288197_(() -> Component.m_237113_("Added " + entity.m_7755_().getString() + " to team " + name), true);
        return 1;
    }
}
