// Stand-in for Minecraft's chunk block storage (not served by any registry): only the members this mod calls.
package net.minecraft.world.level.chunk;

import net.minecraft.commands.arguments.blocks.BlockStateParser;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.world.Container;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

/**
 * A level's blocks: the flat world (stone up to y=62, grass_block at y=63, air above; build
 * height -64..319) plus every changed block, the block entities (chests) and the column tops,
 * with Minecraft's setBlock rules: block entities follow their block, containers spill their
 * items when their block goes, neighbours update their shape (bed and door halves, chests
 * joining, ladders and torches falling off), and the level hears of each change.
 */
public class FlatBlockStorage {
    public static final int MIN_Y = -64, MAX_Y = 320, GROUND_Y = 63;
    private static final Direction[] UPDATE_SHAPE_ORDER =
            {Direction.WEST, Direction.EAST, Direction.NORTH, Direction.SOUTH, Direction.DOWN, Direction.UP};

    private final Level level;
    private final Map<Long, BlockState> changed = new HashMap<>();
    private final Map<Long, BlockEntity> blockEntities = new HashMap<>();
    private final Map<Long, Integer> columnTop = new HashMap<>();
    private final Map<Integer, BlockPos> breaking = new HashMap<>();
    private final Map<Integer, Integer> breakingProgress = new HashMap<>();

    public FlatBlockStorage(Level level) { this.level = level; }

    /** The untouched flat world at height y. */
    public static BlockState generated(int y) {
        if (y < MIN_Y || y >= MAX_Y || y > GROUND_Y) return Blocks.f_50016_.m_49966_();
        return y == GROUND_Y ? Blocks.f_50440_.m_49966_() : Blocks.STONE.m_49966_();
    }

    public BlockState get(BlockPos pos) {
        BlockState s = changed.get(pos.m_121878_());
        return s != null ? s : generated(pos.m_123342_());
    }

    public BlockEntity blockEntity(BlockPos pos) { return blockEntities.get(pos.m_121878_()); }

    public java.util.List<BlockEntity> blockEntities() { return java.util.List.copyOf(blockEntities.values()); }

    private static long column(int x, int z) { return (long) x << 32 | z & 0xFFFFFFFFL; }

    /** Level.setBlock: flags as Minecraft (16 = no neighbour shape updates, 32 = no drops from those, 64 = moving). */
    public boolean set(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        int y = pos.m_123342_();
        if (y < MIN_Y || y >= MAX_Y) return false;
        BlockPos at = pos.m_7949_();
        long key = at.m_121878_();
        BlockState old = get(at);
        if (old == state) return false;
        if (state == generated(y)) changed.remove(key);
        else changed.put(key, state);
        if (!state.m_60795_()) columnTop.merge(column(at.m_123341_(), at.m_123343_()), y, Math::max);

        if (old.m_60734_() != state.m_60734_()) {
            BlockEntity gone = blockEntities.remove(key);
            if (gone instanceof Container c && !level.m_5776_() && (flags & 64) == 0) {
                for (int i = 0; i < c.m_6643_(); i++) {
                    ItemStack s = c.m_8020_(i);
                    if (!s.m_41619_()) Block.m_49840_(level, at, s);
                }
            }
        }
        if (state.m_60734_() instanceof EntityBlock eb) {
            BlockEntity be = blockEntities.get(key);
            if (be == null) {
                be = eb.m_142194_(at, state);
                be.setLevel(level);
                blockEntities.put(key, be);
            } else {
                be.setBlockState(state);
            }
        }

        if ((flags & 16) == 0 && recursionLeft > 0) {
            int neighbourFlags = flags & ~33;
            for (Direction d : UPDATE_SHAPE_ORDER) {
                BlockPos n = at.m_121945_(d);
                BlockState ns = get(n);
                BlockState updated = ns.updateShape(d.m_122424_(), state, level, n, at);
                if (updated == ns) continue;
                if (updated.m_60795_()) destroy(n, (neighbourFlags & 32) == 0, null, recursionLeft - 1);
                else set(n, updated, neighbourFlags & ~32, recursionLeft - 1);
            }
        }
        level.m_6559_(at, old, state); // onBlockStateChange
        return true;
    }

    /** Level.destroyBlock: drops (as broken by hand) if asked, leaves the fluid that was in it. */
    public boolean destroy(BlockPos pos, boolean drop, Entity breaker, int recursionLeft) {
        BlockState state = get(pos);
        if (state.m_60795_()) return false;
        if (drop && !level.m_5776_()) {
            for (ItemStack s : state.m_60734_().getDrops(state, ItemStack.f_41583_)) Block.m_49840_(level, pos, s);
        }
        return set(pos, state.m_60819_().createLegacyBlock(), 3, recursionLeft);
    }

    /** The first y above the top block that counts for {@code type} in column (x, z). */
    public int height(Heightmap.Types type, int x, int z) {
        int top = Math.min(MAX_Y - 1, Math.max(GROUND_Y, columnTop.getOrDefault(column(x, z), MIN_Y)));
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int y = top; y >= MIN_Y; y--) {
            if (type.isOpaque().test(get(p.m_122178_(x, y, z)))) return y + 1;
        }
        return MIN_Y;
    }

    /** Level.destroyBlockProgress: who is breaking which block how far (0..9; outside that range: stopped). */
    public void destroyProgress(int breakerId, BlockPos pos, int progress) {
        if (progress < 0 || progress >= 10) {
            breaking.remove(breakerId);
            breakingProgress.remove(breakerId);
        } else {
            breaking.put(breakerId, pos.m_7949_());
            breakingProgress.put(breakerId, progress);
        }
    }

    /** Breaking progress on a block (0..9), or -1 when nobody is breaking it. */
    public int destroyProgressAt(BlockPos pos) {
        for (Map.Entry<Integer, BlockPos> e : breaking.entrySet())
            if (e.getValue().equals(pos)) return breakingProgress.get(e.getKey());
        return -1;
    }

    // ---- saving (world/level_blocks.dat: changed blocks and block entities) ----

    public void save(Path file) {
        ListTag blocks = new ListTag();
        for (Map.Entry<Long, BlockState> e : changed.entrySet()) {
            CompoundTag t = new CompoundTag();
            t.m_128356_("Pos", e.getKey());
            t.m_128359_("State", BlockStateParser.serialize(e.getValue()));
            blocks.add(t);
        }
        ListTag entities = new ListTag();
        for (Map.Entry<Long, BlockEntity> e : blockEntities.entrySet()) {
            CompoundTag t = new CompoundTag();
            t.m_128356_("Pos", e.getKey());
            e.getValue().saveAdditional(t);
            entities.add(t);
        }
        CompoundTag root = new CompoundTag();
        root.m_128365_("Blocks", blocks);
        root.m_128365_("BlockEntities", entities);
        try {
            Files.createDirectories(file.getParent());
            try (OutputStream out = Files.newOutputStream(file)) {
                NbtIo.m_128947_(root, out);
            }
        } catch (IOException ex) {
            throw new UncheckedIOException("Could not save " + file, ex);
        }
    }

    /** Reads a saved world back (no neighbour updates: it was consistent when saved). */
    public void load(Path file) {
        if (!Files.exists(file)) return;
        CompoundTag root;
        try (InputStream in = Files.newInputStream(file)) {
            root = NbtIo.m_128939_(in);
        } catch (IOException ex) {
            throw new UncheckedIOException("Could not read " + file, ex);
        }
        ListTag blocks = root.m_128437_("Blocks", Tag.TAG_COMPOUND);
        for (int i = 0; i < blocks.size(); i++) {
            CompoundTag t = blocks.m_128728_(i);
            BlockState state;
            try {
                state = BlockStateParser.parseForBlock(t.m_128461_("State")).blockState();
            } catch (Exception e) {
                continue; // a block this version doesn't know: the spot reverts to the flat world
            }
            set(BlockPos.m_122022_(t.m_128454_("Pos")), state, 16 | 64, 0);
        }
        ListTag entities = root.m_128437_("BlockEntities", Tag.TAG_COMPOUND);
        for (int i = 0; i < entities.size(); i++) {
            CompoundTag t = entities.m_128728_(i);
            BlockEntity be = blockEntities.get(t.m_128454_("Pos"));
            if (be != null) be.load(t);
        }
    }
}
