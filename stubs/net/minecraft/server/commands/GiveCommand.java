// Stand-in for Minecraft's GiveCommand (not served by any registry): the host's /give.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * {@code /give [player] <item> [count]} (op 2): puts the items into the player's inventory (the command's own
 * player when none is named), dropping at its feet what doesn't fit.
 */
public class GiveCommand {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("give").requires(s -> s.m_6761_(2))
                .then(Commands.m_82129_("args", StringArgumentType.greedyString())
                        .executes(ctx -> give(ctx.getSource(), StringArgumentType.getString(ctx, "args")))));
    }

    private static int give(CommandSourceStack source, String args) throws CommandSyntaxException {
        String[] parts = args.trim().split("\\s+");
        ServerPlayer player = source.m_230896_();
        int i = 0;
        if (parts.length >= 2 && ResourceLocation.m_135820_(parts[0]) != null
                && !ForgeRegistries.ITEMS.containsKey(ResourceLocation.m_135820_(parts[0]))) {
            player = parts[0].equals("@s") || parts[0].equals("@p") ? player
                    : source.m_81377_().m_6846_().m_11314_().stream()
                        .filter(p -> p.m_6302_().equals(parts[0])).findFirst().orElse(null);
            if (player == null) throw new CommandSyntaxException("No player was found", args, 0);
            i = 1;
        }
        if (player == null) throw new CommandSyntaxException("A player is required to run this command here", args, 0);
        if (parts.length - i < 1 || parts.length - i > 2) throw new CommandSyntaxException("Usage: /give [player] <item> [count]", args, 0);
        ResourceLocation id = ResourceLocation.m_135820_(parts[i]);
        if (id == null || !ForgeRegistries.ITEMS.containsKey(id) || id.m_135815_().equals("air")) {
            throw new CommandSyntaxException("Unknown item '" + parts[i] + "'", args, 0);
        }
        Item item = ForgeRegistries.ITEMS.getValue(id);
        int count;
        try {
            count = parts.length - i == 2 ? Integer.parseInt(parts[i + 1]) : 1;
        } catch (NumberFormatException e) {
            throw new CommandSyntaxException("Invalid integer '" + parts[i + 1] + "'", args, 0);
        }
        // There is only a lower bound here, unlike vanilla, which also refuses more than 100
        // stacks of the item.
        if (count < 1) throw new CommandSyntaxException("Integer must not be less than 1, found " + count, args, 0);
        int left = count;
        while (left > 0) {
            ItemStack stack = new ItemStack(item, Math.min(left, item.m_41459_()));
            left -= stack.m_41613_();
            // Leftovers are dropped without the pickup sound, no-pickup-delay and owner that
            // vanilla gives them.
            if (!player.m_150109_().m_36054_(stack)) player.m_36176_(stack, false);
        }
        String name = new ItemStack(item).m_41786_().getString();
        String who = player.m_7755_().getString();
        source.m_288197_(() -> Component.m_237113_("Gave " + count + " [" + name + "] to " + who), true);
        return 1;
    }
}
