// Stand-in for Minecraft's ServerLevel (not served by any registry): only the members this mod calls.
package net.minecraft.server.level;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;

import java.nio.file.Path;
import java.util.List;

/** The server's overworld: a flat world whose data storage lives in the world's data folder. */
public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;

    public ServerLevel(MinecraftServer server, Path dataFolder) {
        super(false);
        this.server = server;
        this.dataStorage = new DimensionDataStorage(dataFolder);
        this.blocksFile = dataFolder.resolveSibling("level_blocks.dat");
        blocks.load(blocksFile); // the changed blocks of a saved world
    }

    @Override
    public MinecraftServer m_7654_() { return server; }

    public DimensionDataStorage m_8895_() { return dataStorage; } // getDataStorage

    @Override
    @SuppressWarnings("unchecked")
    public List<ServerPlayer> m_6907_() { return (List<ServerPlayer>) super.m_6907_(); } // players

    /** One game tick: time advances, every entity in an entity-ticking chunk ticks (players always), then the ticking block entities there. */
    public void tick() {
        gameTime++;
        for (Entity e : List.copyOf(entities)) {
            if (!e.m_213877_() && (e instanceof ServerPlayer || m_143340_(e.m_20183_()))) e.m_8119_();
        }
        removeDiscarded();
        for (net.minecraft.world.level.block.entity.BlockEntity be : blocks.blockEntities()) {
            if (blocks.blockEntity(be.getBlockPos()) == be && m_143340_(be.getBlockPos())) tickBlockEntity(be);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void tickBlockEntity(net.minecraft.world.level.block.entity.BlockEntity be) {
        net.minecraft.world.level.block.state.BlockState state = be.getBlockState();
        if (!(state.m_60734_() instanceof net.minecraft.world.level.block.EntityBlock eb)) return;
        net.minecraft.world.level.block.entity.BlockEntityTicker ticker = eb.m_142354_(this, state, (net.minecraft.world.level.block.entity.BlockEntityType) be.m_58903_());
        if (ticker != null) ticker.tick(this, be.getBlockPos(), state, be);
    }

    // ---- entities (ENTITY stand-in) ----

    public Iterable<Entity> m_8583_() { return m_142646_().m_142273_(); } // getAllEntities

    public Entity m_8791_(java.util.UUID id) { // getEntity
        for (Entity e : List.copyOf(entities)) if (e.m_20148_().equals(id) && isEntityLoaded(e)) return e;
        return null;
    }

    public void save() {
        dataStorage.m_78151_();
        blocks.save(blocksFile);
        saveEntities();
    }

    /** Keeps the game time and the entities of the world (not players or work areas) in entities.dat. */
    private void saveEntities() {
        net.minecraft.nbt.ListTag list = new net.minecraft.nbt.ListTag();
        for (Entity e : entities) {
            net.minecraft.resources.ResourceLocation id = net.minecraftforge.registries.ForgeRegistries.ENTITY_TYPES.getKey(e.m_6095_());
            if (e instanceof ServerPlayer || e.m_213877_() || id == null || e instanceof com.talhanation.workers.entities.workarea.AbstractWorkAreaEntity) continue;
            net.minecraft.nbt.CompoundTag tag = e.m_20240_(new net.minecraft.nbt.CompoundTag());
            tag.m_128359_("id", id.toString());
            list.add(tag);
        }
        net.minecraft.nbt.CompoundTag root = new net.minecraft.nbt.CompoundTag();
        root.m_128365_("Entities", list);
        root.m_128356_("GameTime", gameTime);
        try (java.io.OutputStream out = java.nio.file.Files.newOutputStream(entitiesFile())) {
            net.minecraft.nbt.NbtIo.m_128947_(root, out);
        } catch (java.io.IOException ex) {
            throw new java.io.UncheckedIOException(ex);
        }
    }

    /** Brings back the game time and the entities of a saved world; each joins the level as a loaded entity does. */
    public void loadEntities() {
        if (!java.nio.file.Files.exists(entitiesFile())) return;
        net.minecraft.nbt.ListTag list;
        try (java.io.InputStream in = java.nio.file.Files.newInputStream(entitiesFile())) {
            net.minecraft.nbt.CompoundTag root = net.minecraft.nbt.NbtIo.m_128939_(in);
            list = root.m_128437_("Entities", 10);
            gameTime = root.m_128454_("GameTime");
        } catch (java.io.IOException ex) {
            throw new java.io.UncheckedIOException(ex);
        }
        for (int i = 0; i < list.size(); i++) {
            net.minecraft.nbt.CompoundTag tag = list.m_128728_(i);
            net.minecraft.world.entity.EntityType<?> type = net.minecraftforge.registries.ForgeRegistries.ENTITY_TYPES
                    .getValue(new net.minecraft.resources.ResourceLocation(tag.m_128461_("id")));
            Entity e = type == null ? null : type.m_20615_(this);
            if (e == null) continue;
            e.m_20258_(tag);
            m_7967_(e);
        }
    }

    private Path entitiesFile() { return blocksFile.resolveSibling("entities.dat"); }

    // ---- block side (WORLD stand-in): POIs, chunk loading ----
    private final Path blocksFile;
    private final net.minecraft.world.entity.ai.village.poi.PoiManager poiManager = new net.minecraft.world.entity.ai.village.poi.PoiManager();
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);

    public net.minecraft.world.entity.ai.village.poi.PoiManager m_8904_() { return poiManager; } // getPoiManager

    public ServerChunkCache m_7726_() { return chunkSource; } // getChunkSource

    @Override
    public void m_6559_(net.minecraft.core.BlockPos pos, net.minecraft.world.level.block.state.BlockState oldState, // onBlockStateChange
                        net.minecraft.world.level.block.state.BlockState newState) {
        poiManager.updateFromBlockChange(pos, oldState, newState);
    }

    /** Loaded: within 8 chunks (the simulation distance) of a player, or force-loaded. */
    @Override
    public boolean m_7232_(int chunkX, int chunkZ) { return chunkSource.m_5563_(chunkX, chunkZ); } // hasChunk

    /** Entities here tick: near a player, /forceload-ed or held by a ticking Forge ticket. */
    public boolean m_143340_(net.minecraft.core.BlockPos pos) { // isPositionEntityTicking
        return chunkSource.isEntityTickingChunk(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
    }

    /** Vanilla /forceload: adds or removes the chunk in ForcedChunksSavedData; true if that changed it. */
    public boolean m_8602_(int chunkX, int chunkZ, boolean add) { // setChunkForced
        net.minecraft.world.level.ForcedChunksSavedData data = net.minecraft.world.level.ForcedChunksSavedData.of(this);
        long chunk = new net.minecraft.world.level.ChunkPos(chunkX, chunkZ).m_45588_();
        boolean changed = add ? data.m_46116_().add(chunk) : data.m_46116_().remove(chunk);
        if (changed) data.m_77762_();
        return changed;
    }

    /** Particles sent to a player (the last 256 are kept). */
    public record SentParticles(ServerPlayer player, net.minecraft.core.particles.ParticleOptions particle,
                                double x, double y, double z, int count) {}

    private final java.util.ArrayDeque<SentParticles> sentParticles = new java.util.ArrayDeque<>();

    /** Sends particles to one player if they are in this level and within 32 blocks (512 with longDistance). */
    public <T extends net.minecraft.core.particles.ParticleOptions> boolean m_8624_(ServerPlayer player, T particle, // sendParticles
            boolean longDistance, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        if (player.m_9236_() != this) return false;
        net.minecraft.core.BlockPos at = player.m_20183_();
        double ox = at.m_123341_() + 0.5 - x, oy = at.m_123342_() + 0.5 - y, oz = at.m_123343_() + 0.5 - z;
        double range = longDistance ? 512 : 32;
        if (ox * ox + oy * oy + oz * oz >= range * range) return false;
        if (sentParticles.size() == 256) sentParticles.removeFirst();
        sentParticles.addLast(new SentParticles(player, particle, x, y, z, count));
        return true;
    }

    public List<SentParticles> sentParticles() { return List.copyOf(sentParticles); }
}
