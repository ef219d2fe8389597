// Stand-in for Minecraft's BlockStateParser (not served by any registry): only the members this mod calls.
package net.minecraft.commands.arguments.blocks;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraftforge.registries.ForgeRegistries;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.StringJoiner;

/** Reads and writes block states as commands do: {@code minecraft:white_bed[facing=east,part=foot]}. */
public final class BlockStateParser {
    private BlockStateParser() {}

    /** The state, and the properties written out explicitly. */
    public record BlockResult(BlockState blockState, Map<Property<?>, Comparable<?>> properties) {}

    public static BlockResult parseForBlock(String text) throws CommandSyntaxException {
        String s = text.trim();
        int open = s.indexOf('[');
        String idText = open < 0 ? s : s.substring(0, open);
        ResourceLocation id = ResourceLocation.m_135820_(idText);
        if (id == null || !ForgeRegistries.BLOCKS.containsKey(id))
            throw new CommandSyntaxException("Unknown block type '" + idText + "'", text, 0);
        Block block = ForgeRegistries.BLOCKS.getValue(id);
        BlockState state = block.m_49966_();
        Map<Property<?>, Comparable<?>> given = new LinkedHashMap<>();
        if (open >= 0) {
            if (!s.endsWith("]")) throw new CommandSyntaxException("Expected closing ] for block state properties", text, s.length());
            String inner = s.substring(open + 1, s.length() - 1).trim();
            for (String pair : inner.isEmpty() ? new String[0] : inner.split(",")) {
                String[] kv = pair.split("=", 2);
                String key = kv[0].trim();
                Property<?> prop = block.getStateProperties().stream().filter(p -> p.getName().equals(key)).findFirst().orElse(null);
                if (prop == null) throw new CommandSyntaxException("Block " + id + " does not have property '" + key + "'", text, open);
                if (kv.length < 2) throw new CommandSyntaxException("Expected value for property '" + key + "' on block " + id, text, open);
                Optional<? extends Comparable<?>> value = prop.getValue(kv[1].trim());
                if (value.isEmpty())
                    throw new CommandSyntaxException("Block " + id + " does not accept '" + kv[1].trim() + "' for " + key + " property", text, open);
                // A property given twice silently keeps its last value in this stub, while
                // Minecraft's parser rejects a property that is set more than once.
                state = with(state, prop, value.get());
                given.put(prop, value.get());
            }
        }
        return new BlockResult(state, given);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static BlockState with(BlockState state, Property p, Comparable v) { return state.m_61124_(p, v); }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static String valueName(Property p, Comparable v) { return p.getName(v); }

    /** The id with every property, e.g. minecraft:chest[facing=north,type=single,waterlogged=false]. */
    public static String serialize(BlockState state) {
        ResourceLocation id = ForgeRegistries.BLOCKS.getKey(state.m_60734_());
        if (state.getValues().isEmpty()) return String.valueOf(id);
        StringJoiner j = new StringJoiner(",", "[", "]");
        for (Property<?> p : state.m_60734_().getStateProperties()) j.add(p.getName() + "=" + valueName(p, state.getValues().get(p)));
        return id + j.toString();
    }
}
