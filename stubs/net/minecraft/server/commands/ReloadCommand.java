// Stand-in for Minecraft's ReloadCommand (not served by any registry): only the members this mod calls.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;

/** /reload (op 2): re-reads the enabled data packs, picking up new folders in the world's datapacks folder. */
public class ReloadCommand {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("reload").requires(s -> s.m_6761_(2)).executes(ctx -> {
            ctx.getSource().m_288197_(() -> Component.m_237113_("Reloading!"), true);
            ctx.getSource().m_81377_().reloadResources();
            return 0;
        }));
    }
}
