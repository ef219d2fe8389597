// Stand-in for Minecraft's Commands (not served by any registry): only the members this mod calls.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.logging.LogUtils;
import net.minecraft.network.chat.Component;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import org.slf4j.Logger;

/** The server's command tree; mods add theirs on RegisterCommandsEvent when it is built. */
public class Commands {
    private static final Logger LOGGER = LogUtils.getLogger();
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public Commands() {
        net.minecraft.server.commands.ReloadCommand.register(dispatcher); // vanilla /reload
        net.minecraft.server.commands.SetBlockCommand.register(dispatcher); // vanilla /setblock
        net.minecraft.server.commands.SummonCommand.register(dispatcher); // vanilla /summon
        net.minecraft.server.commands.TeleportCommand.register(dispatcher); // vanilla /tp
        net.minecraft.server.commands.GiveCommand.register(dispatcher); // vanilla /give
        net.minecraft.server.commands.TeamCommand.register(dispatcher); // vanilla /team join
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
    }

    public static LiteralArgumentBuilder<CommandSourceStack> m_82127_(String name) { // literal
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> m_82129_(String name, ArgumentType<T> type) { // argument
        return RequiredArgumentBuilder.argument(name, type);
    }

    public CommandDispatcher<CommandSourceStack> m_82094_() { return dispatcher; } // getDispatcher

    /** Runs a typed line (leading '/' optional); a line that doesn't parse or fails is reported to the source. */
    public int m_230957_(CommandSourceStack source, String command) { // performPrefixedCommand
        String line = command.startsWith("/") ? command.substring(1) : command;
        try {
            return dispatcher.execute(line, source);
        } catch (CommandSyntaxException e) {
            // as vanilla: the reason, then the line with the spot where parsing stopped
            source.m_81352_(Component.m_237113_(e.getRawMessage()));
            if (e.getInput() != null && e.getCursor() >= 0) {
                int i = Math.min(e.getInput().length(), e.getCursor());
                source.m_81352_(Component.m_237113_((i > 10 ? "..." : "") + e.getInput().substring(Math.max(0, i - 10))
                        + "<--[HERE]"));
            }
        } catch (RuntimeException e) {
            LOGGER.error("Command exception: /{}", line, e);
            source.m_81352_(Component.m_237113_("An unexpected error occurred trying to execute that command: " + e));
        }
        return 0;
    }
}
