// Stand-in for Forge's ForgeChunkManager (not served by any registry): only the members this mod calls.
package net.minecraftforge.common.world;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.ForcedChunksSavedData;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

/**
 * Forge's mod chunk tickets: a mod forces chunks on behalf of an owner (an entity or a block).
 * Tickets live in the level's ForcedChunksSavedData (saved with the world); a "ticking" ticket
 * keeps the chunk entity-ticking, a plain one only keeps it loaded.
 */
public class ForgeChunkManager {
    private ForgeChunkManager() {}

    /** Adds or removes {@code owner}'s ticket on chunk (x, z); true if that changed anything. */
    public static boolean forceChunk(ServerLevel level, String modId, Entity owner, int chunkX, int chunkZ,
                                     boolean add, boolean ticking) {
        return forceChunk(level, modId, owner.m_20148_(), chunkX, chunkZ, add, ticking);
    }

    public static boolean forceChunk(ServerLevel level, String modId, UUID owner, int chunkX, int chunkZ,
                                     boolean add, boolean ticking) {
        ForcedChunksSavedData data = ForcedChunksSavedData.of(level);
        TicketOwner<UUID> ticketOwner = new TicketOwner<>(modId, owner);
        long chunk = new ChunkPos(chunkX, chunkZ).m_45588_();
        boolean changed = add ? data.getEntityForcedChunks().add(ticketOwner, chunk, ticking)
                : data.getEntityForcedChunks().remove(ticketOwner, chunk, ticking);
        if (changed) data.m_77762_();
        return changed;
    }

    /** Who holds a ticket: a mod id and the owner (an entity's UUID or a block's position). */
    public static class TicketOwner<T extends Comparable<? super T>> implements Comparable<TicketOwner<T>> {
        protected final String modId;
        protected final T owner;

        public TicketOwner(String modId, T owner) {
            this.modId = modId;
            this.owner = owner;
        }

        public String getModId() { return modId; }

        public T getOwner() { return owner; }

        @Override public int compareTo(TicketOwner<T> o) {
            int c = modId.compareTo(o.modId);
            return c != 0 ? c : owner.compareTo(o.owner);
        }

        @Override public boolean equals(Object o) {
            return o instanceof TicketOwner<?> t && modId.equals(t.modId) && owner.equals(t.owner);
        }

        @Override public int hashCode() { return Objects.hash(modId, owner); }

        @Override public String toString() { return modId + "/" + owner; }
    }

    /** The chunks each owner holds, split into plain (loaded) and ticking tickets. */
    public static class TicketTracker<T extends Comparable<? super T>> {
        private final Map<TicketOwner<T>, LongSet> chunks = new HashMap<>();
        private final Map<TicketOwner<T>, LongSet> tickingChunks = new HashMap<>();

        public Map<TicketOwner<T>, LongSet> getChunks() { return Collections.unmodifiableMap(chunks); }

        public Map<TicketOwner<T>, LongSet> getTickingChunks() { return Collections.unmodifiableMap(tickingChunks); }

        public boolean isEmpty() { return chunks.isEmpty() && tickingChunks.isEmpty(); }

        public boolean add(TicketOwner<T> owner, long chunk, boolean ticking) {
            return (ticking ? tickingChunks : chunks).computeIfAbsent(owner, o -> new LongOpenHashSet()).add(chunk);
        }

        public boolean remove(TicketOwner<T> owner, long chunk, boolean ticking) {
            Map<TicketOwner<T>, LongSet> map = ticking ? tickingChunks : chunks;
            LongSet set = map.get(owner);
            if (set == null || !set.remove(chunk)) return false;
            if (set.isEmpty()) map.remove(owner);
            return true;
        }

        /** Whether any ticket (only ticking ones if {@code tickingOnly}) covers the chunk. */
        public boolean covers(long chunk, boolean tickingOnly) {
            for (LongSet s : tickingChunks.values()) if (s.contains(chunk)) return true;
            if (!tickingOnly) for (LongSet s : chunks.values()) if (s.contains(chunk)) return true;
            return false;
        }
    }
}
