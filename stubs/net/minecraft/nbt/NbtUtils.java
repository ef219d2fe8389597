// Stand-in for Minecraft's NbtUtils (not served by any registry): only the members this mod calls.
package net.minecraft.nbt;

import net.minecraft.core.HolderGetter;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public final class NbtUtils {
    private NbtUtils() {
    }

    /** writeBlockState: {Name: block id, Properties: {name: value}}; Properties only when the block has any. */
    public static CompoundTag m_129202_(BlockState state) {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("Name", net.minecraftforge.registries.ForgeRegistries.BLOCKS.getKey(state.m_60734_()).toString());
        if (state.getValues().isEmpty()) return tag;
        CompoundTag props = new CompoundTag();
        state.getValues().forEach((p, v) -> props.m_128359_(p.getName(), valueName(p, v)));
        tag.m_128365_("Properties", props);
        return tag;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Comparable<T>> String valueName(Property<T> p, Comparable<?> v) {
        return p.getName((T) v);
    }

    /** readBlockState: {Name, Properties{...}}; an unknown block reads as air, unknown properties keep their default. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static BlockState m_247651_(HolderGetter<Block> blocks, CompoundTag tag) {
        if (!tag.m_128425_("Name", Tag.TAG_STRING)) return Blocks.f_50016_.m_49966_();
        // A malformed Name is parsed with tryParse and so reads as air here, while Minecraft
        // builds the ResourceLocation directly and throws on an invalid id.
        ResourceLocation id = ResourceLocation.m_135820_(tag.m_128461_("Name"));
        var holder = id == null ? java.util.Optional.<net.minecraft.core.Holder.Reference<Block>>empty()
                : blocks.m_254902_(ResourceKey.m_135785_(Registries.f_256747_, id));
        if (holder.isEmpty()) return Blocks.f_50016_.m_49966_();
        Block block = holder.get().m_203334_();
        BlockState state = block.m_49966_();
        CompoundTag props = tag.m_128469_("Properties");
        for (Property p : block.getStateProperties()) {
            if (!props.m_128441_(p.getName())) continue;
            var v = p.getValue(props.m_128461_(p.getName()));
            // A value the property does not know is skipped silently here, while Minecraft also
            // logs a warning for it.
            if (v.isPresent()) state = state.m_61124_(p, (Comparable) v.get());
        }
        return state;
    }
}
