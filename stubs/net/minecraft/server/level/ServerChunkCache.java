// Stand-in for Minecraft's ServerChunkCache (not served by any registry): only the members this mod calls.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.ForcedChunksSavedData;
import net.minecraft.world.level.chunk.LevelChunk;

/**
 * Which chunks of the level are loaded. A chunk is entity-ticking when a player is within the
 * simulation distance (PlayerList, 8 chunks; square, as Minecraft's tickets spread) or when it is
 * force-loaded (/forceload set, or a ticking Forge ticket); a plain Forge ticket keeps it loaded only.
 */
public class ServerChunkCache {
    private final ServerLevel level;
    private ForcedChunksSavedData forced;

    public ServerChunkCache(ServerLevel level) { this.level = level; }

    public ServerLevel getLevel() { return level; }

    ForcedChunksSavedData forced() {
        if (forced == null) forced = ForcedChunksSavedData.of(level);
        return forced;
    }

    private boolean nearPlayer(int chunkX, int chunkZ) {
        var server = level.m_7654_();
        int dist = server == null ? 8 : server.m_6846_().m_184213_();
        for (ServerPlayer p : server == null ? level.m_6907_() : server.m_6846_().m_11314_()) {
            if (p.m_213877_() || p.m_9236_() != level) continue;
            int px = (int) Math.floor(p.m_20185_()) >> 4, pz = (int) Math.floor(p.m_20189_()) >> 4;
            if (Math.max(Math.abs(px - chunkX), Math.abs(pz - chunkZ)) <= dist) return true;
        }
        return false;
    }

    public boolean isEntityTickingChunk(int chunkX, int chunkZ) {
        return nearPlayer(chunkX, chunkZ) || forced().isForced(new ChunkPos(chunkX, chunkZ).m_45588_(), true);
    }

    public boolean m_5563_(int chunkX, int chunkZ) { // hasChunk
        return nearPlayer(chunkX, chunkZ) || forced().isForced(new ChunkPos(chunkX, chunkZ).m_45588_(), false);
    }

    /** The chunk (its data is always at hand: the flat world is generated on read). */
    public LevelChunk getChunk(int chunkX, int chunkZ) { return new LevelChunk(level, new ChunkPos(chunkX, chunkZ)); }

    public void m_8450_(BlockPos pos) {} // blockChanged: no remote clients to tell

    private final net.minecraft.world.level.chunk.ChunkGenerator generator = new net.minecraft.world.level.chunk.ChunkGenerator();
    private final net.minecraft.world.level.levelgen.RandomState randomState = new net.minecraft.world.level.levelgen.RandomState();

    public net.minecraft.world.level.chunk.ChunkGenerator m_8481_() { return generator; } // getGenerator

    public net.minecraft.world.level.levelgen.RandomState m_214994_() { return randomState; } // randomState
}
