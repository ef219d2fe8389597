package com.example.villagerecruits.world;

import com.example.villagerecruits.profiler.VillageLoadTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Timed chunk holds: keeps the chunk of a village centre force-loaded for a while (battles,
 * builds, expansions, splits) and releases it when the time is up.
 */
@Mod.EventBusSubscriber(modid = "village_recruits")
public final class VillageChunkLoader {

    /**
     * since never changes after creation, lastRenew moves on each renewal, and until only ever
     * grows.
     */
    private static final class Hold {
        String reason;
        final long since;
        long lastRenew;
        long until;

        Hold(String reason, long now, long until) {
            this.reason = reason;
            this.since = now;
            this.lastRenew = now;
            this.until = until;
        }
    }

    /**
     * One hold per chunk per level, keyed by the chunk's packed long. The level keys are held
     * weakly.
     */
    private static final Map<ServerLevel, Map<Long, Hold>> HOLDS = new WeakHashMap<>();

    private VillageChunkLoader() {}

    /** Keeps the chunk of {@code pos} loaded for at least {@code ticks} more ticks. */
    public static synchronized void hold(ServerLevel level, BlockPos pos, long ticks, String reason) {
        // Null arguments and non-positive durations are ignored without taking a hold.
        if (level == null || pos == null || ticks <= 0) return;
        ChunkPos chunk = new ChunkPos(pos);
        long now = level.m_46467_();
        Map<Long, Hold> holds = HOLDS.computeIfAbsent(level, l -> new HashMap<>());
        // All reasons share one hold per chunk; the latest reason replaces the earlier one in the
        // record.
        Hold h = holds.get(chunk.m_45588_());
        if (h == null) {
            holds.put(chunk.m_45588_(), new Hold(reason, now, now + ticks));
            // The chunk flag is set only when a hold is first created; renewals leave it alone.
            level.m_8602_(chunk.f_45578_, chunk.f_45579_, true);
            VillageLoadTracker.onHoldAcquired(level, chunk, reason, ticks);
            return;
        }
        // The tracker is called before the fields change, so it sees the previous reason and the
        // ages since the start and since the last renewal.
        VillageLoadTracker.onHoldRenewed(level, chunk, reason, h.reason, now - h.since, now - h.lastRenew);
        h.reason = reason;
        h.lastRenew = now;
        // A shorter renewal never cuts a hold short: with until 1000, now 900 and ticks 50, until
        // stays 1000.
        h.until = Math.max(h.until, now + ticks);
    }

    /** Number of chunks currently held. */
    public static synchronized int heldCount() {
        int n = 0;
        for (Map<Long, Hold> holds : HOLDS.values()) n += holds.size();
        return n;
    }

    /** "reason (Ns left)" for each hold on the chunk of {@code pos}. */
    public static synchronized List<String> describeHoldsCovering(ServerLevel level, BlockPos pos) {
        List<String> out = new ArrayList<>();
        Map<Long, Hold> holds = HOLDS.get(level);
        if (holds == null) return out;
        Hold h = holds.get(new ChunkPos(pos).m_45588_());
        // At 20 ticks a second with integer division, 59 ticks left shows as 2s. A hold past its
        // time shows 0s.
        if (h != null) out.add(h.reason + " (" + Math.max(0, (h.until - level.m_46467_()) / 20) + "s left)");
        return out;
    }

    /** Releases the holds whose time is up. */
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Runs once per server tick, in the END phase only.
        if (event.phase != TickEvent.Phase.END) return;
        // This takes the same class lock as the synchronized static methods, so holds cannot
        // change during the sweep.
        synchronized (VillageChunkLoader.class) {
            for (Map.Entry<ServerLevel, Map<Long, Hold>> e : HOLDS.entrySet()) {
                ServerLevel level = e.getKey();
                long now = level.m_46467_();
                for (Iterator<Map.Entry<Long, Hold>> it = e.getValue().entrySet().iterator(); it.hasNext(); ) {
                    Map.Entry<Long, Hold> h = it.next();
                    // A hold is released on the first tick where until is at or below the level's
                    // time.
                    if (h.getValue().until > now) continue;
                    ChunkPos chunk = new ChunkPos(h.getKey());
                    level.m_8602_(chunk.f_45578_, chunk.f_45579_, false);
                    VillageLoadTracker.onHoldReleased(level, chunk, h.getValue().reason, now - h.getValue().since);
                    // Removed through the iterator; removing from the map itself inside this loop
                    // would throw ConcurrentModificationException.
                    it.remove();
                }
            }
        }
    }

    /** The holds live in memory only: a stopping server releases them before it saves, or their chunks stay forced for good. */
    @SubscribeEvent
    public static synchronized void onServerStopping(ServerStoppingEvent event) {
        for (Map.Entry<ServerLevel, Map<Long, Hold>> e : HOLDS.entrySet()) {
            for (long key : e.getValue().keySet()) {
                ChunkPos chunk = new ChunkPos(key);
                e.getKey().m_8602_(chunk.f_45578_, chunk.f_45579_, false);
            }
        }
        // Everything is cleared without telling the tracker, unlike expiry in onServerTick.
        HOLDS.clear();
    }
}
