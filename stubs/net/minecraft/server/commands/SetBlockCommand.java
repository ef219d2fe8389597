// Stand-in for Minecraft's SetBlockCommand (not served by any registry): only the members this mod calls.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.blocks.BlockStateParser;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.Vec3;

/**
 * {@code /setblock <x> <y> <z> <block>[properties]} (op 2; ~ for coordinates relative to the
 * source). Places as a player would: a bed also gets its head one block toward its facing
 * (north unless given), a door its upper half, a chest joins a single chest beside it. Writing
 * part=, half= or type= places exactly that state instead. A chest's items are cleared first.
 */
public class SetBlockCommand {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("setblock").requires(s -> s.m_6761_(2))
                .then(Commands.m_82129_("args", StringArgumentType.greedyString())
                        .executes(ctx -> setBlock(ctx.getSource(), StringArgumentType.getString(ctx, "args")))));
    }

    private static int setBlock(CommandSourceStack source, String args) throws CommandSyntaxException {
        // Vanilla's destroy, keep and replace modes, block NBT and ^ local coordinates are not
        // parsed here, so words after the block end up in the block string.
        String[] parts = args.trim().split("\\s+", 4);
        if (parts.length < 4) throw new CommandSyntaxException("Usage: /setblock <x> <y> <z> <block>[properties]", args, 0);
        Vec3 origin = source.m_81371_();
        BlockPos pos = new BlockPos(coord(parts[0], origin.f_82479_, args), coord(parts[1], origin.f_82480_, args),
                coord(parts[2], origin.f_82481_, args));
        BlockStateParser.BlockResult parsed = BlockStateParser.parseForBlock(parts[3]);
        ServerLevel level = source.m_81372_();

        if (pos.m_123342_() < level.m_141937_() || pos.m_123342_() >= level.m_151558_()) {
            source.m_81352_(Component.m_237113_("Cannot place block outside of the world"));
            return 0;
        }
        if (!level.m_46749_(pos)) {
            source.m_81352_(Component.m_237113_("That position is not loaded"));
            return 0;
        }
        BlockState state = parsed.blockState();
        boolean asWritten = parsed.properties().containsKey(BlockStateProperties.BED_PART)
                || parsed.properties().containsKey(BlockStateProperties.DOUBLE_BLOCK_HALF)
                || parsed.properties().containsKey(BlockStateProperties.CHEST_TYPE);
        // Vanilla /setblock sets the parsed state exactly as written and never adds a bed head, a
        // door's upper half or a chest pairing. This stub runs the block's placement logic unless
        // part, half or type was given.
        if (!asWritten) state = state.m_60734_().getStateForPlacement(state, level, pos);
        if (state == null) {
            source.m_81352_(Component.m_237113_("Could not set the block"));
            return 0;
        }
        BlockEntity old = level.m_7702_(pos);
        if (old instanceof Container c) for (int i = 0; i < c.m_6643_(); i++) c.m_6836_(i, net.minecraft.world.item.ItemStack.f_41583_);
        if (!level.m_7731_(pos, state, 2)) {
            source.m_81352_(Component.m_237113_("Could not set the block"));
            return 0;
        }
        if (!asWritten) state.m_60734_().setPlacedBy(level, pos, state);
        BlockState placed = level.m_8055_(pos);
        // Vanilla's message gives only the coordinates; this one also appends the placed state.
        String msg = "Changed the block at " + pos.m_123344_() + " to " + BlockStateParser.serialize(placed);
        source.m_288197_(() -> Component.m_237113_(msg), true);
        return 1;
    }

    private static int coord(String token, double origin, String input) throws CommandSyntaxException {
        try {
            if (token.startsWith("~")) {
                return (int) Math.floor(origin + (token.length() == 1 ? 0 : Double.parseDouble(token.substring(1))));
            }
            return Integer.parseInt(token);
        } catch (NumberFormatException e) {
            throw new CommandSyntaxException("Expected a block coordinate, got '" + token + "'", input, 0);
        }
    }
}
