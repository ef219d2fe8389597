// Stand-in for Minecraft's TeleportCommand (not served by any registry): the host's /tp.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** {@code /tp <x y z>} (op 2): moves the command's entity (~ relative; integer x/z centred on the block). */
public class TeleportCommand {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        for (String name : new String[]{"tp", "teleport"}) {
            dispatcher.register(Commands.m_82127_(name).requires(s -> s.m_6761_(2))
                    .then(Commands.m_82129_("location", StringArgumentType.greedyString())
                            .executes(ctx -> teleport(ctx.getSource(), StringArgumentType.getString(ctx, "location")))));
        }
    }

    private static int teleport(CommandSourceStack source, String args) throws CommandSyntaxException {
        String[] parts = args.trim().split("\\s+");
        // Only the three-coordinate form for the command's own entity is accepted. Vanilla's
        // targets, entity destinations, rotation, facing and ^ local coordinates are not.
        if (parts.length != 3) throw new CommandSyntaxException("Usage: /tp <x> <y> <z>", args, 0);
        Entity entity = source.m_81373_();
        if (entity == null) {
            source.m_81352_(Component.m_237113_("An entity is required to run this command here"));
            return 0;
        }
        // Unlike vanilla, there is no check that the position lies within the world's spawnable
        // bounds.
        Vec3 pos = position(source.m_81371_(), parts, 0, args);
        if (entity instanceof ServerPlayer player) {
            player.m_8999_(player.m_284548_(), pos.f_82479_, pos.f_82480_, pos.f_82481_, player.m_146908_(), player.m_146909_());
        } else {
            entity.m_6021_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
        }
        String msg = String.format("Teleported %s to %f, %f, %f", entity.m_7755_().getString(), pos.f_82479_, pos.f_82480_, pos.f_82481_);
        source.m_288197_(() -> Component.m_237113_(msg), true);
        return 1;
    }

    /** Three coordinates from parts[from..from+2]: ~ relative to origin, a plain integer x or z is the block's centre. */
    static Vec3 position(Vec3 origin, String[] parts, int from, String input) throws CommandSyntaxException {
        return new Vec3(coord(parts[from], origin.f_82479_, true, input), coord(parts[from + 1], origin.f_82480_, false, input),
                coord(parts[from + 2], origin.f_82481_, true, input));
    }

    private static double coord(String token, double origin, boolean centre, String input) throws CommandSyntaxException {
        try {
            if (token.startsWith("~")) return origin + (token.length() == 1 ? 0 : Double.parseDouble(token.substring(1)));
            if (centre && !token.contains(".")) return Integer.parseInt(token) + 0.5;
            return Double.parseDouble(token);
        } catch (NumberFormatException e) {
            throw new CommandSyntaxException("Expected a coordinate, got '" + token + "'", input, 0);
        }
    }
}
