package com.example.villagerecruits.profiler;

import com.example.villagerecruits.faction.VillageFactionManager;
import com.example.villagerecruits.world.VillageChunkLoader;
import com.talhanation.recruits.entities.AbstractRecruitEntity;

import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.ForcedChunksSavedData;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.world.ForgeChunkManager;

/**
 * Facts about why a village center is entity-ticking (online). A center counts as ONLINE while
 * its position is entity-ticking, which normally means it is inside some player's simulation
 * distance.
 *
 * Two levels of cost:
 *   - plain inspection: loaded/entity-ticking facts, nearest player distance and the addon
 *     holds covering the chunk;
 *   - {@code deep}: additionally the nearby companion scan and the persisted ticket storage.
 */
public final class VillageLoadDiagnosis {

    private VillageLoadDiagnosis() {}

    private static final int COMPANION_SCAN_RADIUS = 48;

    /** The server simulation distance in blocks: how far a player keeps chunks entity-ticking. */
    public static int simDistanceBlocks(ServerLevel level) {
        // A null server gives 0, so only a player in the center's own chunk then counts as in
        // range. Otherwise the setting is in chunks: 10 chunks gives 160 blocks.
        MinecraftServer server = level.m_7654_();
        return server == null ? 0 : server.m_6846_().m_184213_() * 16;
    }

    /** Everything we can prove about one center's loaded state at the moment of inspection. */
    public static final class CenterState {
        /** Center block position. */
        public final BlockPos pos;
        /** Entity-ticking right now = the village is actually simulated (ONLINE). */
        public final boolean entityTicking;
        /** Chunk data loaded -- does NOT mean the village ticks. */
        public final boolean chunkLoaded;
        /**
         * -1 only when the level has no players; otherwise the truncated straight-line distance
         * from the nearest player.
         */
        public final int nearestPlayerBlocks;   // -1 = nobody online
        public final int simDistanceBlocks;
        /**
         * Judged in chunks, not blocks, so it can be true while nearestPlayerBlocks exceeds
         * simDistanceBlocks.
         */
        public final boolean withinPlayerRange;
        public final List<String> holds;        // every addon hold covering this chunk
        public final String companion;          // deep-scan only, may be null
        public final String tickets;            // deep-scan only, may be null
        /** Whether the companion/ticket detail was actually computed then. */
        public final boolean deep;

        CenterState(BlockPos pos, boolean entityTicking, boolean chunkLoaded, int nearestPlayerBlocks,
                    int simDistanceBlocks, boolean withinPlayerRange, List<String> holds,
                    String companion, String tickets, boolean deep) {
            this.pos = pos;
            this.entityTicking = entityTicking;
            this.chunkLoaded = chunkLoaded;
            this.nearestPlayerBlocks = nearestPlayerBlocks;
            this.simDistanceBlocks = simDistanceBlocks;
            this.withinPlayerRange = withinPlayerRange;
            this.holds = holds;
            this.companion = companion;
            this.tickets = tickets;
            this.deep = deep;
        }

        /** Online although no player is close enough to justify it -- the thing to explain. */
        public boolean anomalous() {
            // An offline center is never anomalous, whatever the distances say.
            return entityTicking && !withinPlayerRange;
        }
    }

    /** Inspect one center. Pass {@code deep=true} only when the caller needs the detail lines. */
    public static CenterState inspect(ServerLevel level, BlockPos center, boolean deep) {
        ChunkPos chunk = new ChunkPos(center);
        boolean entityTicking = level.m_143340_(center);
        boolean chunkLoaded = level.m_7726_().m_5563_(chunk.f_45578_, chunk.f_45579_);
        List<String> holds = VillageChunkLoader.describeHoldsCovering(level, center);

        double nearestSqr = Double.MAX_VALUE;
        // Chebyshev distance in chunks. A player in chunk (3,-2) and a center in chunk (7,1) give
        // max(4,3) = 4, which compares as 64 blocks.
        int nearestChunks = Integer.MAX_VALUE; // simulation distance counts chunks, in a square around the player's
        for (Player player : level.m_6907_()) {
            double d = player.m_20275_(center.m_123341_(), center.m_123342_(), center.m_123343_());
            if (d < nearestSqr) nearestSqr = d;
            ChunkPos at = new ChunkPos(player.m_20183_());
            // The nearest by chunks and the nearest by blocks may be two different players.
            nearestChunks = Math.min(nearestChunks, Math.max(Math.abs(at.f_45578_ - chunk.f_45578_), Math.abs(at.f_45579_ - chunk.f_45579_)));
        }
        int nearest = nearestSqr == Double.MAX_VALUE ? -1 : (int) Math.sqrt(nearestSqr);
        int simDist = simDistanceBlocks(level);
        // The nearest >= 0 guard matters. With no players nearestChunks stays Integer.MAX_VALUE,
        // and MAX_VALUE * 16 overflows to -16, which would pass the <= test.
        boolean withinRange = nearest >= 0 && nearestChunks * 16 <= simDist;

        String companion = null;
        String tickets = null;
        // The two deep lookups scan entities and saved ticket data, so they run only on request.
        // Otherwise companion and tickets stay null.
        if (deep) {
            companion = describeNearbyCompanionHolder(level, center);
            tickets = describePersistedTickets(level, chunk);
        }
        return new CenterState(center, entityTicking, chunkLoaded, nearest, simDist, withinRange,
                holds, companion, tickets, deep);
    }

    /** One log line payload: the complete loaded story plus the distance facts. */
    public static String summary(CenterState c) {
        StringBuilder sb = new StringBuilder();
        sb.append(c.entityTicking ? "ONLINE" : "offline").append(": ");
        if (c.nearestPlayerBlocks >= 0) {
            sb.append(c.nearestPlayerBlocks).append(" blocks from nearest player, simulation distance ")
                    .append(c.simDistanceBlocks).append(" blocks")
                    .append(c.withinPlayerRange ? " (within range)" : " (beyond simulation distance)");
        } else {
            sb.append("no players online");
        }
        // Printed on its own because a loaded chunk can still be offline.
        sb.append(c.chunkLoaded ? " | chunk loaded (view distance)" : " | chunk not loaded");
        return sb.toString();
    }

    /**
     * Detail lines naming what may keep the center loaded: addon holds, nearby player-owned
     * companions and persisted tickets; a single fallback line when nothing is known.
     */
    public static List<String> holderLines(CenterState c) {
        List<String> out = new ArrayList<>();
        for (String hold : c.holds) {
            out.add("addon chunk-hold: " + hold);
        }
        if (c.companion != null) {
            out.add("player-owned entity nearby: " + c.companion);
        }
        if (c.tickets != null) {
            out.add("persisted ticket: " + c.tickets);
        }
        // The fallback appears only when no holds, companions or tickets were found. Its wording
        // depends on whether the deep lookups ran, since "no holder" means nothing without them.
        if (out.isEmpty()) {
            out.add(c.deep
                    ? "ticking with no known holder: another mod, a vanilla spawn-chunk overlap, or a ticket that has not expired yet"
                    : "(no deep scan run for this line)");
        }
        return out;
    }

    /** Player-owned recruits within the scan radius, counted per owner; null when there are none. */
    public static String describeNearbyCompanionHolder(ServerLevel level, BlockPos center) {
        // Grows the one-block box by 48 on every side, giving roughly a 97-block cube around the
        // center.
        AABB area = new AABB(center).m_82400_(COMPANION_SCAN_RADIUS);
        List<AbstractRecruitEntity> nearby = level.m_6443_(AbstractRecruitEntity.class, area,
                recruit -> recruit.getOwnerUUID() != null
                        && !recruit.getOwnerUUID().equals(VillageFactionManager.FAKE_OWNER));
        if (nearby.isEmpty()) return null;
        Map<UUID, Integer> byOwner = new HashMap<>();
        for (AbstractRecruitEntity e : nearby) byOwner.merge(e.getOwnerUUID(), 1, Integer::sum);
        StringBuilder sb = new StringBuilder();
        // HashMap order, so owners appear in no fixed order from call to call.
        for (Map.Entry<UUID, Integer> entry : byOwner.entrySet()) {
            if (sb.length() > 0) sb.append(", ");
            Player owner = level.m_46003_(entry.getKey());
            // An owner who is not in this level is shown by UUID instead of name.
            String ownerName = owner != null ? owner.m_7755_().getString() : entry.getKey().toString();
            sb.append(entry.getValue()).append(" companion(s) of ").append(ownerName);
        }
        return sb.toString();
    }

    /**
     * What is persisted to keep this exact chunk loaded: vanilla forced chunks plus Forge's
     * entity and block tickets. Null when nothing covers the chunk.
     */
    public static String describePersistedTickets(ServerLevel level, ChunkPos chunk) {
        ForcedChunksSavedData data = level.m_8895_()
                .m_164858_(ForcedChunksSavedData::m_151483_, "chunks");
        // With no saved data nothing can be persisted for the chunk, so null, the same as finding
        // nothing.
        if (data == null) return null;
        // The packed chunk long is the key format the trackers' LongSets hold. The check is for
        // this exact chunk only, not its neighbours.
        long key = chunk.m_45588_();
        List<String> parts = new ArrayList<>();
        if (data.m_46116_().contains(key)) parts.add("vanilla /forceload");
        int entityTickets = countTicketsOn(data.getEntityForcedChunks(), key);
        if (entityTickets > 0) parts.add(entityTickets + " persisted entity chunk ticket(s) - "
                + "recruits companion chunk-loading or a stale village ticket from before "
                + "disableVillageChunkLoading");
        int blockTickets = countTicketsOn(data.getBlockForcedChunks(), key);
        if (blockTickets > 0) parts.add(blockTickets + " persisted block chunk ticket(s) from some mod");
        return parts.isEmpty() ? null : String.join("; ", parts);
    }

    /** Counts the tickets of one tracker, normal and ticking, anchored at one chunk. */
    private static <T extends Comparable<? super T>> int countTicketsOn(
            ForgeChunkManager.TicketTracker<T> tracker, long chunkKey) {
        int count = 0;
        for (LongSet chunks : tracker.getChunks().values()) {
            if (chunks.contains(chunkKey)) count++;
        }
        for (LongSet chunks : tracker.getTickingChunks().values()) {
            if (chunks.contains(chunkKey)) count++;
        }
        return count;
    }
}
