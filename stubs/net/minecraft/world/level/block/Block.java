// Stand-in for Minecraft's Block (not served by any registry): only the members this mod calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.registries.ForgeRegistries;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A kind of block: hardness, sound, collision shape, drops, tags and its state properties
 * (one interned BlockState per value combination). Its id is its key in ForgeRegistries.BLOCKS.
 */
public class Block {
    private final Properties properties;
    private final List<Property<?>> stateProperties;
    private final Map<Map<Property<?>, Comparable<?>>, BlockState> states = new HashMap<>();
    private final Set<TagKey<Block>> tags = new HashSet<>();
    private BlockState defaultState;

    public Block(Properties properties) {
        this.properties = properties;
        List<Property<?>> props = new ArrayList<>();
        createBlockStateDefinition(props);
        this.stateProperties = List.copyOf(props);
        Map<Property<?>, Comparable<?>> values = new LinkedHashMap<>();
        for (Property<?> p : stateProperties) values.put(p, p.getPossibleValues().get(0));
        this.defaultState = getStateFor(values);
    }

    /** Subclasses list their state properties here (called from the constructor: use static properties only). */
    protected void createBlockStateDefinition(List<Property<?>> builder) {}

    protected final void registerDefaultState(BlockState state) { defaultState = state; }

    public final BlockState m_49966_() { return defaultState; } // defaultBlockState

    public List<Property<?>> getStateProperties() { return stateProperties; }

    /** The default state with the values of {@code from}'s properties that this block also has. */
    public BlockState m_152465_(BlockState from) { // withPropertiesOf
        Map<Property<?>, Comparable<?>> values = new LinkedHashMap<>(defaultState.getValues());
        from.getValues().forEach((p, v) -> { if (values.containsKey(p)) values.put(p, v); });
        return getStateFor(values);
    }

    /** The interned state with exactly these property values. */
    public BlockState getStateFor(Map<Property<?>, Comparable<?>> values) {
        if (!values.keySet().equals(new HashSet<>(stateProperties)))
            throw new IllegalArgumentException("Properties " + values.keySet() + " do not match " + this);
        Map<Property<?>, Comparable<?>> ordered = new LinkedHashMap<>();
        for (Property<?> p : stateProperties) ordered.put(p, values.get(p));
        return states.computeIfAbsent(ordered, v -> new BlockState(this, v));
    }

    void addTag(TagKey<Block> tag) { tags.add(tag); }

    public boolean isIn(TagKey<Block> tag) { return tags.contains(tag); }

    // ---- behaviour (what BlockState's methods ask) ----

    public boolean isAir() { return properties.air; }

    public float getDestroySpeed() { return properties.destroyTime; }

    public SoundType getSoundType() { return properties.sound; }

    public boolean isReplaceable() { return properties.replaceable; }

    public VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos) { return properties.collision; }

    public FluidState getFluidState(BlockState state) {
        return state.m_61138_(BlockStateProperties.f_61362_) && state.m_61143_(BlockStateProperties.f_61362_)
                ? Fluids.WATER.defaultFluidState() : Fluids.EMPTY.defaultFluidState();
    }

    public boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) { return true; }

    /** The state after the neighbour in {@code dir} became {@code neighbor} (two-part blocks, attached blocks, chests). */
    public BlockState updateShape(BlockState state, Direction dir, BlockState neighbor, LevelAccessor level,
                                  BlockPos pos, BlockPos neighborPos) {
        return state;
    }

    /** The state a player placing {@code requested} at {@code pos} gets (null: cannot be placed there). */
    public BlockState getStateForPlacement(BlockState requested, LevelReader level, BlockPos pos) {
        return requested.m_60710_(level, pos) ? requested : null;
    }

    /** After a player-like placement: two-part blocks place their other half. */
    public void setPlacedBy(Level level, BlockPos pos, BlockState state) {}

    /** What breaking this state with {@code tool} drops. */
    public List<ItemStack> getDrops(BlockState state, ItemStack tool) {
        if (properties.dropId == null) return List.of();
        if (properties.requiresTool && !(tool != null && tool.m_41720_() instanceof PickaxeItem)) return List.of();
        ResourceLocation id = properties.dropId.isEmpty() ? ForgeRegistries.BLOCKS.getKey(this)
                : new ResourceLocation(properties.dropId);
        if (id == null || !ForgeRegistries.ITEMS.containsKey(id)) return List.of();
        ItemStack stack = new ItemStack(ForgeRegistries.ITEMS.getValue(id), 1);
        return stack.m_41619_() ? List.of() : List.of(stack);
    }

    public static List<ItemStack> m_49874_(BlockState state, ServerLevel level, BlockPos pos, // getDrops
                                           BlockEntity blockEntity, Entity breaker, ItemStack tool) {
        return new ArrayList<>(state.m_60734_().getDrops(state, tool));
    }

    /** The state after asking it about each of its six neighbours (Block#updateFromNeighbourShapes). */
    public static BlockState m_49931_(BlockState state, LevelAccessor level, BlockPos pos) { // updateFromNeighbourShapes
        for (Direction d : Direction.values()) state = state.updateShape(d, level.m_8055_(pos.m_121945_(d)), level, pos, pos.m_121945_(d));
        return state;
    }

    /** Drops a stack as an item entity at the block (a little random spread, as in Minecraft). */
    public static void m_49840_(Level level, BlockPos pos, ItemStack stack) { // popResource
        if (level.m_5776_() || stack.m_41619_()) return;
        double x = pos.m_123341_() + 0.5 + (level.f_46441_.m_188500_() - 0.5) * 0.5;
        double y = pos.m_123342_() + 0.5 + (level.f_46441_.m_188500_() - 0.5) * 0.5 - 0.125;
        double z = pos.m_123343_() + 0.5 + (level.f_46441_.m_188500_() - 0.5) * 0.5;
        level.m_7967_(new ItemEntity(level, x, y, z, stack));
    }

    @Override public String toString() {
        ResourceLocation id = ForgeRegistries.BLOCKS.getKey(this);
        return "Block{" + (id == null ? "unregistered" : id) + "}";
    }

    /** How a block behaves; the defaults are a plain stone-like full block that drops itself. */
    public static class Properties {
        float destroyTime = 1.5f;
        SoundType sound = SoundType.STONE;
        VoxelShape collision = Shapes.block();
        boolean air, replaceable, requiresTool;
        String dropId = ""; // "" = itself, null = nothing

        public static Properties of() { return new Properties(); }

        public static Properties m_284310_() { return of(); } // of (BlockBehaviour.Properties)

        public Properties strength(float destroyTime) { this.destroyTime = destroyTime; return this; }

        public Properties sound(SoundType sound) { this.sound = sound; return this; }

        public Properties noCollission() { collision = Shapes.empty(); return this; }

        public Properties shape(VoxelShape collision) { this.collision = collision; return this; }

        public Properties air() { air = true; replaceable = true; collision = Shapes.empty(); dropId = null; return this; }

        public Properties replaceable() { replaceable = true; return this; }

        public Properties requiresCorrectToolForDrops() { requiresTool = true; return this; }

        public Properties drops(String itemId) { dropId = itemId; return this; }

        public Properties noLootTable() { dropId = null; return this; }
    }
}
