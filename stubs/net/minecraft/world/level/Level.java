// Stand-in for Minecraft's Level (not served by any registry): only the members this mod calls.
package net.minecraft.world.level;

import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import java.util.ArrayList;
import java.util.List;

/** A world: its game time, its random and the entities in it (a flat world; blocks come with the parts that read them). */
public abstract class Level implements LevelAccessor {
    public final RandomSource f_46441_ = RandomSource.m_216327_(); // random
    protected final List<Entity> entities = new ArrayList<>();
    protected long gameTime;
    private final boolean clientSide;

    protected Level(boolean clientSide) { this.clientSide = clientSide; }

    public long m_46467_() { return gameTime; } // getGameTime

    public boolean m_5776_() { return clientSide; } // isClientSide

    public RandomSource m_213780_() { return f_46441_; } // getRandom

    public abstract MinecraftServer m_7654_(); // getServer

    public List<? extends Player> m_6907_() { // players
        List<Player> out = new ArrayList<>();
        for (Entity e : entities) if (e instanceof Player p) out.add(p);
        return out;
    }

    public boolean m_7967_(Entity entity) { // addFreshEntity: posts EntityJoinLevelEvent, cancelled = not added
        if (entities.contains(entity) || entity.m_213877_()) return false;
        if (net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.EntityJoinLevelEvent(entity, this))) return false;
        entities.add(entity);
        return true;
    }

    // ---- entities (ENTITY stand-in): only entities in loaded chunks are found, as vanilla unloads the others ----

    /** Whether the entity is in a loaded chunk (players always are). */
    protected boolean isEntityLoaded(Entity e) {
        return !e.m_213877_() && (e instanceof Player || m_7232_((int) Math.floor(e.m_20185_()) >> 4, (int) Math.floor(e.m_20189_()) >> 4));
    }

    public <T extends Entity> List<T> m_6443_(Class<T> type, net.minecraft.world.phys.AABB box, java.util.function.Predicate<? super T> filter) { // getEntitiesOfClass
        List<T> out = new ArrayList<>();
        for (Entity e : List.copyOf(entities)) {
            if (!type.isInstance(e)) continue;
            net.minecraft.world.phys.AABB b = e.m_20191_();
            if (b.f_82291_ <= box.f_82288_ || b.f_82288_ >= box.f_82291_ || b.f_82292_ <= box.f_82289_ || b.f_82289_ >= box.f_82292_
                    || b.f_82293_ <= box.f_82290_ || b.f_82290_ >= box.f_82293_ || !isEntityLoaded(e)) continue;
            T t = type.cast(e);
            if (filter.test(t)) out.add(t);
        }
        return out;
    }

    public <T extends Entity> List<T> m_45976_(Class<T> type, net.minecraft.world.phys.AABB box) { return m_6443_(type, box, e -> true); } // getEntitiesOfClass

    public Player m_46003_(java.util.UUID id) { // getPlayerByUUID
        for (Player p : m_6907_()) if (p.m_20148_().equals(id)) return p;
        return null;
    }

    public net.minecraft.world.level.entity.LevelEntityGetter<Entity> m_142646_() { // getEntities
        return () -> { List<Entity> out = new ArrayList<>(); for (Entity e : List.copyOf(entities)) if (isEntityLoaded(e)) out.add(e); return out; };
    }

    public static final net.minecraft.resources.ResourceKey<Level> f_46428_ = net.minecraft.resources.ResourceKey.m_135785_( // OVERWORLD
            net.minecraft.resources.ResourceKey.createRegistryKey(new net.minecraft.resources.ResourceLocation("minecraft", "dimension")),
            new net.minecraft.resources.ResourceLocation("minecraft", "overworld"));

    /**
     * Every level here reports the overworld key, unlike Minecraft, where each level returns the
     * key of its own dimension.
     */
    public net.minecraft.resources.ResourceKey<Level> m_46472_() { return f_46428_; } // dimension (the one overworld)

    public net.minecraft.world.scores.Scoreboard m_6188_() { return m_7654_().m_129896_(); } // getScoreboard

    private final net.minecraft.world.damagesource.DamageSources damageSources = new net.minecraft.world.damagesource.DamageSources();

    public net.minecraft.world.damagesource.DamageSources damageSources() { return damageSources; }

    public net.minecraft.world.DifficultyInstance m_6436_(net.minecraft.core.BlockPos pos) { // getCurrentDifficultyAt (always normal)
        // The difficulty is fixed at 1.5 here whatever the position, unlike Minecraft, which
        // derives it from the world difficulty, the day time and how long the chunk has been
        // inhabited.
        return new net.minecraft.world.DifficultyInstance(1.5f);
    }

    // ---- blocks: the flat world kept by FlatBlockStorage (WORLD stand-in) ----
    protected final net.minecraft.world.level.chunk.FlatBlockStorage blocks = new net.minecraft.world.level.chunk.FlatBlockStorage(this);

    @Override
    public net.minecraft.world.level.block.state.BlockState m_8055_(net.minecraft.core.BlockPos pos) { return blocks.get(pos); } // getBlockState

    /** holderLookup: the block registry, the one the mod reads block states through. */
    @SuppressWarnings("unchecked")
    public <T> net.minecraft.core.HolderLookup<T> m_246945_(net.minecraft.resources.ResourceKey<? extends net.minecraft.core.Registry<? extends T>> registry) {
        return key -> net.minecraftforge.registries.ForgeRegistries.BLOCKS.containsKey(key.m_135782_())
                ? java.util.Optional.of(new net.minecraft.core.Holder.Reference<>(key, (T) net.minecraftforge.registries.ForgeRegistries.BLOCKS.getValue(key.m_135782_())))
                : java.util.Optional.empty();
    }

    @Override
    public net.minecraft.world.level.block.entity.BlockEntity m_7702_(net.minecraft.core.BlockPos pos) { return blocks.blockEntity(pos); } // getBlockEntity

    @Override
    public boolean m_7731_(net.minecraft.core.BlockPos pos, net.minecraft.world.level.block.state.BlockState state, int flags) { // setBlock
        return blocks.set(pos, state, flags, 512);
    }

    @Override
    public boolean m_7471_(net.minecraft.core.BlockPos pos, boolean isMoving) { // removeBlock
        return m_7731_(pos, m_6425_(pos).createLegacyBlock(), 3 | (isMoving ? 64 : 0));
    }

    @Override
    public boolean m_46953_(net.minecraft.core.BlockPos pos, boolean dropBlock, Entity breaker) { // destroyBlock
        return blocks.destroy(pos, dropBlock, breaker, 512);
    }

    /** Told of every block change (the server level keeps its POIs in step). */
    public void m_6559_(net.minecraft.core.BlockPos pos, net.minecraft.world.level.block.state.BlockState oldState, // onBlockStateChange
                        net.minecraft.world.level.block.state.BlockState newState) {}

    public void m_6801_(int breakerId, net.minecraft.core.BlockPos pos, int progress) { blocks.destroyProgress(breakerId, pos, progress); } // destroyBlockProgress

    @Override
    public int m_6924_(net.minecraft.world.level.levelgen.Heightmap.Types type, int x, int z) { return blocks.height(type, x, z); } // getHeight

    @Override
    public int m_141937_() { return net.minecraft.world.level.chunk.FlatBlockStorage.MIN_Y; } // getMinBuildHeight

    @Override
    public int m_151558_() { return net.minecraft.world.level.chunk.FlatBlockStorage.MAX_Y; } // getMaxBuildHeight

    @Override
    public boolean m_7232_(int chunkX, int chunkZ) { return true; } // hasChunk (the server level tracks loading)

    public boolean m_46749_(net.minecraft.core.BlockPos pos) { // isLoaded
        return pos.m_123342_() >= m_141937_() && pos.m_123342_() < m_151558_() && m_7232_(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
    }

    private static final net.minecraft.core.Holder<net.minecraft.world.level.biome.Biome> PLAINS =
            new net.minecraft.core.Holder.Reference<>(net.minecraft.world.level.biome.Biomes.PLAINS, new net.minecraft.world.level.biome.Biome());

    /**
     * Every position reads as plains here, unlike Minecraft, which returns the biome stored for
     * that position.
     */
    public net.minecraft.core.Holder<net.minecraft.world.level.biome.Biome> m_204166_(net.minecraft.core.BlockPos pos) { return PLAINS; } // getBiome (flat plains)

    /**
     * A new LevelChunk is built on each call here, so two calls for one chunk give different
     * objects, unlike Minecraft, which hands back the loaded chunk.
     */
    public net.minecraft.world.level.chunk.LevelChunk m_6325_(int chunkX, int chunkZ) { // getChunk
        return new net.minecraft.world.level.chunk.LevelChunk(this, new ChunkPos(chunkX, chunkZ));
    }

    public net.minecraft.world.level.chunk.LevelChunk m_46745_(net.minecraft.core.BlockPos pos) { // getChunkAt
        return m_6325_(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
    }

    /** Drops entities marked removed. */
    protected void removeDiscarded() { entities.removeIf(Entity::m_213877_); }

    /** A sound played in this level (the last 64 are kept, as the players in range would hear them). */
    public record PlayedSound(net.minecraft.sounds.SoundEvent sound, net.minecraft.sounds.SoundSource source,
                              double x, double y, double z, float volume, float pitch) {}

    private final java.util.ArrayDeque<PlayedSound> playedSounds = new java.util.ArrayDeque<>();

    /**
     * The sound is only recorded here and except is ignored; nothing reaches any player, unlike
     * Minecraft's server level, which sends it to nearby players other than except.
     */
    public void m_6263_(Player except, double x, double y, double z, net.minecraft.sounds.SoundEvent sound, // playSound
                        net.minecraft.sounds.SoundSource source, float volume, float pitch) {
        if (playedSounds.size() == 64) playedSounds.removeFirst();
        playedSounds.addLast(new PlayedSound(sound, source, x, y, z, volume, pitch));
    }

    public void m_5594_(Player except, net.minecraft.core.BlockPos pos, net.minecraft.sounds.SoundEvent sound, // playSound
                        net.minecraft.sounds.SoundSource source, float volume, float pitch) {
        m_6263_(except, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, sound, source, volume, pitch);
    }

    public List<PlayedSound> playedSounds() { return List.copyOf(playedSounds); }
}
