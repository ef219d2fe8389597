// Stand-in for Minecraft's BlockPosArgument (not served by any registry): only the members this mod calls.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

/** {@code x y z}, each absolute or {@code ~}-relative to where the command runs. */
public class BlockPosArgument implements ArgumentType<BlockPosArgument.Coordinates> {
    public record Coordinates(double[] value, boolean[] relative) {
        double get(int i, double origin) { return relative[i] ? origin + value[i] : value[i]; }
    }

    public static BlockPosArgument m_118239_() { return new BlockPosArgument(); } // blockPos

    public static BlockPos m_264582_(CommandContext<CommandSourceStack> ctx, String name) { // getBlockPos
        Coordinates c = ctx.getArgument(name, Coordinates.class);
        Vec3 o = ctx.getSource().m_81371_();
        return BlockPos.m_274446_(new Vec3(c.get(0, o.f_82479_), c.get(1, o.f_82480_), c.get(2, o.f_82481_)));
    }

    @Override
    public Coordinates parse(StringReader reader) throws CommandSyntaxException {
        double[] value = new double[3];
        boolean[] relative = new boolean[3];
        for (int i = 0; i < 3; i++) {
            if (i > 0) {
                if (!reader.canRead() || reader.peek() != ' ')
                    throw new CommandSyntaxException("Incomplete (expected 3 coordinates)", reader.getString(), reader.getCursor());
                reader.skip();
            }
            if (reader.canRead() && reader.peek() == '~') {
                reader.skip();
                relative[i] = true;
                if (!reader.canRead() || reader.peek() == ' ') continue;
            }
            value[i] = reader.readDouble();
        }
        return new Coordinates(value, relative);
    }
}
