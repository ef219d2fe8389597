// Stand-in for Minecraft's PoiTypes (not served by any registry): only the members this mod calls.
package net.minecraft.world.entity.ai.village.poi;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraftforge.registries.ForgeRegistries;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;

/** The villager points of interest: bed heads are homes, the bell is the meeting point, job-site blocks are jobs. */
public final class PoiTypes {
    private PoiTypes() {}

    private static final Block AIR = Blocks.f_50016_; // loads (so registers) every block before any is matched
    private static final ResourceKey<?> REGISTRY = ResourceKey.createRegistryKey(new ResourceLocation("minecraft", "point_of_interest_type"));
    private static final Map<ResourceKey<PoiType>, Holder<PoiType>> BY_KEY = new LinkedHashMap<>();
    private static final Map<BlockState, Holder<PoiType>> BY_STATE = new HashMap<>();

    public static final ResourceKey<PoiType> f_218060_ = register("home", 1, // HOME
            b -> b instanceof BedBlock, s -> s.m_61143_(BedBlock.f_49440_) == BedPart.HEAD);
    /**
     * The meeting type gets a valid range of 1 here, as every type does through register;
     * Minecraft gives the bell's meeting point a range of 6.
     */
    public static final ResourceKey<PoiType> MEETING = register("meeting", 32, b -> b == Blocks.BELL, s -> true);
    public static final ResourceKey<PoiType> ARMORER = job("armorer", Blocks.BLAST_FURNACE);
    public static final ResourceKey<PoiType> BUTCHER = job("butcher", Blocks.SMOKER);
    public static final ResourceKey<PoiType> CARTOGRAPHER = job("cartographer", Blocks.CARTOGRAPHY_TABLE);
    public static final ResourceKey<PoiType> CLERIC = job("cleric", Blocks.BREWING_STAND);
    public static final ResourceKey<PoiType> FARMER = job("farmer", Blocks.COMPOSTER);
    public static final ResourceKey<PoiType> FISHERMAN = job("fisherman", Blocks.BARREL);
    public static final ResourceKey<PoiType> FLETCHER = job("fletcher", Blocks.FLETCHING_TABLE);
    /**
     * Only the plain cauldron matches in this stub; Minecraft's leatherworker also accepts the
     * water, lava and powder snow cauldrons.
     */
    public static final ResourceKey<PoiType> LEATHERWORKER = job("leatherworker", Blocks.CAULDRON);
    public static final ResourceKey<PoiType> LIBRARIAN = job("librarian", Blocks.LECTERN);
    public static final ResourceKey<PoiType> MASON = job("mason", Blocks.STONECUTTER);
    public static final ResourceKey<PoiType> SHEPHERD = job("shepherd", Blocks.LOOM);
    public static final ResourceKey<PoiType> TOOLSMITH = job("toolsmith", Blocks.SMITHING_TABLE);
    public static final ResourceKey<PoiType> WEAPONSMITH = job("weaponsmith", Blocks.GRINDSTONE);

    private static ResourceKey<PoiType> job(String name, Block block) { return register(name, 1, b -> b == block, s -> true); }

    /** Every state of the matching registered blocks that passes {@code stateTest} is this POI. */
    private static ResourceKey<PoiType> register(String name, int maxTickets, Predicate<Block> blockTest, Predicate<BlockState> stateTest) {
        Set<BlockState> states = new HashSet<>();
        for (Block block : ForgeRegistries.BLOCKS.getValues()) {
            if (!blockTest.test(block)) continue;
            for (BlockState s : allStates(block)) if (stateTest.test(s)) states.add(s);
        }
        ResourceKey<PoiType> key = ResourceKey.m_135785_(REGISTRY, new ResourceLocation("minecraft", name));
        Holder<PoiType> holder = new Holder.Reference<>(key, new PoiType(Set.copyOf(states), maxTickets, 1));
        BY_KEY.put(key, holder);
        for (BlockState s : states) BY_STATE.put(s, holder);
        return key;
    }

    /** Every combination of a block's property values. */
    private static Set<BlockState> allStates(Block block) {
        Set<BlockState> out = new HashSet<>();
        out.add(block.m_49966_());
        boolean grew = true;
        while (grew) {
            grew = false;
            for (BlockState s : Set.copyOf(out))
                for (var p : block.getStateProperties())
                    for (Object v : p.getPossibleValues()) grew |= out.add(with(s, p, v));
        }
        return out;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static BlockState with(BlockState s, net.minecraft.world.level.block.state.properties.Property p, Object v) {
        return s.m_61124_(p, (Comparable) v);
    }

    /** The POI type a block state is, if any. */
    public static Optional<Holder<PoiType>> forState(BlockState state) { return Optional.ofNullable(BY_STATE.get(state)); }

    public static Holder<PoiType> holder(ResourceKey<PoiType> key) { return BY_KEY.get(key); }
}
