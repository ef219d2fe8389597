// Stand-in for Minecraft's BlockState (not served by any registry): only the members this mod calls.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.VoxelShape;

import java.util.HashMap;
import java.util.Map;
import java.util.StringJoiner;

/** A block with values for each of its properties; interned by its block, so == compares states. */
public class BlockState {
    private final Block owner;
    private final Map<Property<?>, Comparable<?>> values;

    public BlockState(Block owner, Map<Property<?>, Comparable<?>> values) {
        this.owner = owner;
        this.values = Map.copyOf(values);
    }

    public Block m_60734_() { return owner; } // getBlock

    public boolean m_60713_(Block block) { return owner == block; } // is

    public boolean m_204336_(TagKey<Block> tag) { return owner.isIn(tag); } // is

    public Map<Property<?>, Comparable<?>> getValues() { return values; }

    public <T extends Comparable<T>> boolean m_61138_(Property<T> property) { return values.containsKey(property); } // hasProperty

    public <T extends Comparable<T>> T m_61143_(Property<T> property) { // getValue
        Comparable<?> v = values.get(property);
        if (v == null) throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + owner);
        return property.getValueClass().cast(v);
    }

    public <T extends Comparable<T>, V extends T> BlockState m_61124_(Property<T> property, V value) { // setValue
        if (!values.containsKey(property))
            throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + owner);
        if (!property.getPossibleValues().contains(value))
            throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + owner);
        if (values.get(property).equals(value)) return this;
        Map<Property<?>, Comparable<?>> next = new HashMap<>(values);
        next.put(property, value);
        return owner.getStateFor(next);
    }

    public boolean m_60795_() { return owner.isAir(); } // isAir

    public float m_60800_(BlockGetter level, BlockPos pos) { return owner.getDestroySpeed(); } // getDestroySpeed

    public VoxelShape m_60812_(BlockGetter level, BlockPos pos) { return owner.getCollisionShape(this, level, pos); } // getCollisionShape

    /**
     * This full-cube test is this stub's entire face-sturdiness check, whatever face is asked,
     * whereas Minecraft checks the shape of the requested face only.
     */
    public boolean m_60838_(BlockGetter level, BlockPos pos) { return m_60812_(level, pos).isFullBlock(); } // isCollisionShapeFullBlock

    /** A face is sturdy when the collision shape is the full cube (enough for ladders, torches, doors here). */
    public boolean m_60783_(BlockGetter level, BlockPos pos, Direction face) { return m_60838_(level, pos); } // isFaceSturdy

    public FluidState m_60819_() { return owner.getFluidState(this); } // getFluidState

    public SoundType m_60827_() { return owner.getSoundType(); } // getSoundType

    public boolean m_60710_(LevelReader level, BlockPos pos) { return owner.canSurvive(this, level, pos); } // canSurvive

    public boolean m_247087_() { return owner.isReplaceable(); } // canBeReplaced

    public BlockState updateShape(Direction dir, BlockState neighbor, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        return owner.updateShape(this, dir, neighbor, level, pos, neighborPos);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static String valueName(Property p, Comparable v) { return p.getName(v); }

    /** As Minecraft writes it: Block{minecraft:white_bed}[facing=north,part=foot]. */
    @Override public String toString() {
        if (owner.getStateProperties().isEmpty()) return owner.toString();
        StringJoiner j = new StringJoiner(",", "[", "]");
        for (Property<?> p : owner.getStateProperties()) j.add(p.getName() + "=" + valueName(p, values.get(p)));
        return owner + j.toString();
    }
}
