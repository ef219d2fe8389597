package com.example.villagerecruits.profiler;

import com.example.villagerecruits.claim.VillageClaimIntegration;

import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;

/**
 * Persistent ONLINE/OFFLINE diary for every claimed village center.
 *
 * Reports whether the center is entity-ticking right now (the village is SIMULATED), not
 * merely whether its chunk is loaded. A center that is online with no player inside its
 * simulation distance is an ANOMALY: logged once when it appears, then repeated with the
 * full diagnosis (companion and persisted-ticket detail) every 30 seconds while it lasts.
 *
 * File: village_recruits/village-load-<date>.txt (one file per run).
 * Cost: each 1 second window runs a plain inspection per center; the deep scans (nearby
 * companions, persisted tickets) run only on state edges -- online, offline, anomaly start
 * -- and on the anomaly heartbeat.
 *
 * Hold lifecycle: every chunk-hold grant (HOLD+) and release (HOLD-) is logged as it
 * happens; a re-take (HOLD~) is logged at most once per second per chunk.
 * With the log off every hook returns at once.
 */
public final class VillageLoadTracker {

    private VillageLoadTracker() {}

    /** Inspection cadence: one window per second. */
    private static final int POLL_TICKS = 20;
    /** While a center stays anomalous, repeat the full diagnosis at most this often. */
    private static final int HEARTBEAT_TICKS = 600;
    /** How often the list of claimed centers is refreshed. */
    private static final int CENTER_REFRESH_TICKS = 200;

    /** Minimum gap, in ticks, between two re-takes of a held chunk for it to count as a lifecycle event. */
    public static final int RENEW_GAP_TICKS = 120;

    private static final DateTimeFormatter CLOCK = DateTimeFormatter.ofPattern("HH:mm:ss");

    /** False makes every hook return at once. */
    private static volatile boolean recording = false;

    private static BufferedWriter writer;
    private static Path file;
    private static long startedGameTick;

    private static final class CenterTrack {
        boolean online;
        long stateSinceTick;
        /** >= 0 while an anomaly is in progress: the tick it was first seen. */
        long anomalySinceTick = -1;
        long lastHeartbeatTick;
    }

    private static final Map<Long, CenterTrack> TRACKED = new HashMap<>();
    /** Center position per chunk key. */
    private static final Map<Long, BlockPos> CENTER_POS = new HashMap<>();
    private static final Map<Long, String> CENTER_FACTION = new HashMap<>();
    private static long lastCenterRefreshTick = Long.MIN_VALUE;
    /** Last HOLD~ per chunk key: the game tick it was logged at. */
    private static final Map<Long, Long> LAST_HANDOVER_LOG = new HashMap<>();
    private static long lastKnownTick;

    public static boolean isRecording() {
        return recording;
    }

    /** The file this run is (or was last) logging to; null if it could not be opened or never started. */
    public static Path currentFile() {
        return file;
    }

    public static synchronized void start(ServerLevel level) {
        // Closes any earlier writer first, so a restart never leaves two files open.
        stop();
        TRACKED.clear();
        CENTER_POS.clear();
        CENTER_FACTION.clear();
        LAST_HANDOVER_LOG.clear();
        // The sentinel forces the baseline refresh below to run instead of being throttled by a
        // stale timestamp.
        lastCenterRefreshTick = Long.MIN_VALUE;
        startedGameTick = level.m_46467_();
        lastKnownTick = startedGameTick;
        try {
            MinecraftServer server = level.m_7654_();
            Path dir = server.m_129971_("village_recruits").toPath();
            Files.createDirectories(dir);
            // Stamped to the second. Two starts within one second share a file, which APPEND then
            // extends rather than truncates.
            String stamp = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss"));
            file = dir.resolve("village-load-" + stamp + ".txt");
            writer = Files.newBufferedWriter(file,
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            writer = null;
            file = null;
            System.out.println("[VR PROFILER] impossibile aprire il diario online/offline: " + e.getMessage());
            // recording stays false, so every hook keeps returning at once; currentFile() and
            // summaryLines() report the failure.
            return;
        }
        // Set only once the writer exists; the hooks check this flag rather than the writer.
        recording = true;
        writeRaw("========================================================");
        writeRaw(" VILLAGE RECRUITS - VILLAGE ONLINE/OFFLINE LOG");
        writeRaw(" started: " + LocalDateTime.now());
        writeRaw(" ONLINE = entity-ticking (simulation distance), not merely chunk-loaded.");
        writeRaw(" Lines: ONLINE / OFFLINE / STILL-ONLINE (awake out of range) / HOLD+ ~ -");
        writeRaw("========================================================");
        writeRaw("");
        // The baseline must run after the flag is set and the maps are cleared: it fills TRACKED,
        // and its tick equals startedGameTick, which suppresses NEW lines.
        baseline(level);
        flush();
    }

    public static synchronized void stop() {
        if (recording) {
            writeRaw("");
            // lastKnownTick is updated by tick() and the hooks, so this is game time, not wall
            // time. 1200 ticks prints "1m0s".
            writeRaw("[" + LocalTime.now().format(CLOCK) + "] --- logging stopped after "
                    + fmtTicks(lastKnownTick - startedGameTick) + " ---");
        }
        recording = false;
        if (writer != null) {
            try {
                writer.flush();
                writer.close();
            } catch (IOException ignored) {
            }
            writer = null;
        }
    }

    public static synchronized void reset() {
        stop();
        TRACKED.clear();
        CENTER_POS.clear();
        CENTER_FACTION.clear();
        LAST_HANDOVER_LOG.clear();
    }

    /** Called once per server tick; real work happens once per 1 second window. */
    public static void tick(ServerLevel level) {
        if (!recording) return;
        long now = level.m_46467_();
        lastKnownTick = now;
        // Aligned to the absolute game tick, so the first window can come up to 19 ticks after
        // start.
        if (now % POLL_TICKS != 0L) return;

        refreshCenters(level, now);
        for (Map.Entry<Long, BlockPos> e : CENTER_POS.entrySet()) {
            long key = e.getKey();
            BlockPos center = e.getValue();
            // CENTER_POS and TRACKED are filled together in refreshCenters; a center without a
            // track is skipped.
            CenterTrack t = TRACKED.get(key);
            if (t == null) continue;
            // Cheap inspection every window; deep inspection only when something is logged.
            VillageLoadDiagnosis.CenterState c = VillageLoadDiagnosis.inspect(level, center, false);

            // A state edge is logged with a fresh deep inspection, because the cheap one has no
            // companion or ticket detail.
            if (c.entityTicking != t.online) {
                long forTicks = now - t.stateSinceTick;
                t.online = c.entityTicking;
                t.stateSinceTick = now;
                VillageLoadDiagnosis.CenterState deep = VillageLoadDiagnosis.inspect(level, center, true);
                if (c.entityTicking) {
                    event(now, "ONLINE ", key, VillageLoadDiagnosis.summary(deep)
                            + "  [was offline for " + fmtTicks(forTicks) + "]");
                    for (String line : VillageLoadDiagnosis.holderLines(deep)) detail(line);
                    // The anomaly clock starts only when the center comes online out of range;
                    // going offline always ends it.
                    if (deep.anomalous()) {
                        t.anomalySinceTick = now;
                        t.lastHeartbeatTick = now;
                    }
                } else {
                    event(now, "OFFLINE", key, VillageLoadDiagnosis.summary(deep)
                            + "  [was online for " + fmtTicks(forTicks) + "]");
                    t.anomalySinceTick = -1;
                }
                flush();
                // The edge already settled this window's anomaly state, so the branches below
                // would only duplicate it.
                continue;
            }

            boolean anomalous = c.anomalous();
            // Coming out of range while staying online: the tick-driven change without an
            // online/offline edge.
            if (anomalous && t.anomalySinceTick < 0) {
                // Entered "awake out of range" without an online/offline transition: surface it
                // now with the full diagnosis.
                t.anomalySinceTick = now;
                t.lastHeartbeatTick = now;
                VillageLoadDiagnosis.CenterState deep = VillageLoadDiagnosis.inspect(level, center, true);
                event(now, "AWAKE  ", key, "out of range but STILL ONLINE - "
                        + VillageLoadDiagnosis.summary(deep));
                for (String line : VillageLoadDiagnosis.holderLines(deep)) detail(line);
                flush();
            } else if (anomalous && now - t.lastHeartbeatTick >= HEARTBEAT_TICKS) {
                t.lastHeartbeatTick = now;
                VillageLoadDiagnosis.CenterState deep = VillageLoadDiagnosis.inspect(level, center, true);
                event(now, "STILL  ", key, "awake out of range for "
                        + fmtTicks(now - t.anomalySinceTick) + " - "
                        + VillageLoadDiagnosis.summary(deep));
                for (String line : VillageLoadDiagnosis.holderLines(deep)) detail(line);
                flush();
            } else if (!anomalous && t.anomalySinceTick >= 0) {
                event(now, "INRANGE", key, "player back within simulation distance after "
                        + fmtTicks(now - t.anomalySinceTick) + " awake out of range - "
                        + VillageLoadDiagnosis.summary(c));
                t.anomalySinceTick = -1;
                flush();
            }
        }
    }

    // ---- discovery ----

    private static void refreshCenters(ServerLevel level, long now) {
        // The sentinel is tested explicitly, because now - Long.MIN_VALUE would overflow to a
        // negative gap and block the first refresh.
        if (lastCenterRefreshTick != Long.MIN_VALUE
                && now - lastCenterRefreshTick < CENTER_REFRESH_TICKS) return;
        lastCenterRefreshTick = now;
        Map<BlockPos, String> centers = VillageClaimIntegration.getAllCentersWithFactions(level);
        Map<Long, BlockPos> fresh = new HashMap<>();
        Map<Long, String> freshFactions = new HashMap<>();
        for (Map.Entry<BlockPos, String> e : centers.entrySet()) {
            // Keyed by chunk, so two centers in one chunk collapse to one entry, the later
            // overwriting the earlier.
            long key = new ChunkPos(e.getKey()).m_45588_();
            fresh.put(key, e.getKey());
            freshFactions.put(key, e.getValue());
        }

        // Centers that vanished stop being tracked.
        Iterator<Map.Entry<Long, CenterTrack>> it = TRACKED.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Long, CenterTrack> e = it.next();
            if (!fresh.containsKey(e.getKey())) {
                event(now, "GONE   ", e.getKey(), "center no longer claimed by any faction");
                it.remove();
            }
        }
        // Keeps the position and faction maps to the same keys as TRACKED, which is what tick()
        // relies on.
        CENTER_POS.keySet().retainAll(fresh.keySet());
        CENTER_FACTION.keySet().retainAll(fresh.keySet());

        for (Map.Entry<Long, BlockPos> e : fresh.entrySet()) {
            long key = e.getKey();
            String faction = freshFactions.get(key);
            // put returns the old faction; it is null for a center seen for the first time, so a
            // new center never gives an OWNER line.
            String prevFaction = CENTER_FACTION.put(key, faction);
            CENTER_POS.put(key, e.getValue());
            if (!TRACKED.containsKey(key)) {
                VillageLoadDiagnosis.CenterState c = VillageLoadDiagnosis.inspect(level, e.getValue(), false);
                CenterTrack t = new CenterTrack();
                t.online = c.entityTicking;
                t.stateSinceTick = now;
                t.lastHeartbeatTick = now;
                // A center that is already anomalous when discovered gets no AWAKE line; its first
                // report is the heartbeat 30 s later, or the baseline listing.
                t.anomalySinceTick = c.anomalous() ? now : -1;
                TRACKED.put(key, t);
                // Centers discovered by the baseline are not events; later appearances are.
                if (now > startedGameTick) {
                    event(now, "NEW    ", key, "center now tracked - " + VillageLoadDiagnosis.summary(c));
                }
            } else if (prevFaction != null && !prevFaction.equals(faction)) {
                event(now, "OWNER  ", key, "claim changed owner: " + prevFaction + " -> " + faction);
            }
        }
        flush();
    }

    private static void baseline(ServerLevel level) {
        long now = level.m_46467_();
        refreshCenters(level, now);
        writeRaw("BASELINE at start (" + TRACKED.size() + " village center(s)):");
        // Sort by label for a stable, readable listing.
        Map<String, String> sorted = new TreeMap<>();
        for (Map.Entry<Long, BlockPos> e : CENTER_POS.entrySet()) {
            VillageLoadDiagnosis.CenterState c = VillageLoadDiagnosis.inspect(level, e.getValue(), true);
            StringBuilder sb = new StringBuilder("    " + label(e.getKey()) + "  "
                    + VillageLoadDiagnosis.summary(c));
            // Holder lines are listed only for anomalies; offline or in-range centers need no
            // explanation.
            if (c.anomalous()) {
                for (String line : VillageLoadDiagnosis.holderLines(c)) {
                    sb.append("\n        -> ").append(line);
                }
            }
            // Two centers with the same label would overwrite each other in this map.
            sorted.put(label(e.getKey()), sb.toString());
        }
        for (String line : sorted.values()) writeRaw(line);
        writeRaw("");
    }

    /** A fresh hold now keeps a chunk loaded (and thereby possibly online). */
    public static void onHoldAcquired(ServerLevel level, ChunkPos chunk, String reason, long durationTicks) {
        if (!recording) return;
        long now = level.m_46467_();
        lastKnownTick = now;
        event(now, "HOLD+  ", chunk.m_45588_(),
                "taken by " + safe(reason) + " for " + fmtTicks(durationTicks));
        flush();
    }

    /**
     * A held chunk was re-taken. Logged as a handover when the reason changed, otherwise as a
     * re-take after {@code sinceLastRenewTicks} of silence; at most one such line per chunk per
     * second. {@code heldForTicks} is how long the chunk had been held.
     */
    public static void onHoldRenewed(ServerLevel level, ChunkPos chunk, String reason,
                                     String previousReason, long heldForTicks, long sinceLastRenewTicks) {
        if (!recording) return;
        long now = level.m_46467_();
        lastKnownTick = now;
        Long lastLog = LAST_HANDOVER_LOG.get(chunk.m_45588_());
        // At most one HOLD~ per chunk per 20 ticks (one second); renewals in between are dropped,
        // not queued.
        if (lastLog != null && now - lastLog < 20L) return;
        LAST_HANDOVER_LOG.put(chunk.m_45588_(), now);
        String what = safe(reason).equals(safe(previousReason))
                ? "re-taken by " + safe(reason) + " after " + fmtTicks(sinceLastRenewTicks) + " of silence"
                : "handed over: " + safe(previousReason) + " -> " + safe(reason);
        event(now, "HOLD~  ", chunk.m_45588_(), what + "  [held for " + fmtTicks(heldForTicks) + "]");
        flush();
    }

    /** A hold was released. {@code heldForTicks} is how long the chunk was held. */
    public static void onHoldReleased(ServerLevel level, ChunkPos chunk, String reason, long heldForTicks) {
        if (!recording) return;
        long now = level.m_46467_();
        lastKnownTick = now;
        // Forgets the throttle so the chunk's next re-take after a new grant is logged at once.
        LAST_HANDOVER_LOG.remove(chunk.m_45588_());
        event(now, "HOLD-  ", chunk.m_45588_(),
                "released (was " + safe(reason) + ", held for " + fmtTicks(heldForTicks) + ")");
        flush();
    }

    // ---- output ----

    private static void event(long tick, String kind, long chunkKey, String text) {
        writeRaw("[" + LocalTime.now().format(CLOCK) + " t" + tick + "] " + kind + " "
                + label(chunkKey) + "  " + text);
    }

    private static void detail(String text) {
        writeRaw("        -> " + text);
    }

    private static String label(long chunkKey) {
        ChunkPos cp = new ChunkPos(chunkKey);
        String faction = CENTER_FACTION.get(chunkKey);
        // Block coordinates of the chunk's middle: chunk 3 gives 56, and chunk -1 gives -8.
        String where = "[" + (cp.f_45578_ * 16 + 8) + ", " + (cp.f_45579_ * 16 + 8) + "]";
        return faction == null ? where : faction + " " + where;
    }

    /**
     * Synchronized with start/stop so a line is never written to a writer being closed.
     */
    private static synchronized void writeRaw(String line) {
        BufferedWriter w = writer;
        if (w == null) return;
        try {
            w.write(line);
            w.newLine();
        } catch (IOException e) {
            // The first write error ends the log for this run: hooks stop, but file stays set so
            // summaryLines reports "closed".
            recording = false;
            try {
                w.close();
            } catch (IOException ignored) {
            }
            writer = null;
            System.out.println("[VR PROFILER] diario online/offline chiuso per errore di scrittura: "
                    + e.getMessage());
        }
    }

    private static synchronized void flush() {
        BufferedWriter w = writer;
        if (w == null) return;
        try {
            w.flush();
        } catch (IOException ignored) {
        }
    }

    private static String safe(String s) {
        return s == null ? "unknown holder" : s;
    }

    private static String fmtTicks(long ticks) {
        // Negative gaps are clamped to 0s.
        if (ticks < 0) ticks = 0;
        long seconds = ticks / 20;
        if (seconds < 60) return seconds + "s";
        if (seconds < 3600) return (seconds / 60) + "m" + (seconds % 60) + "s";
        // Seconds are truncated at every step. 75000 ticks is 3750 s, which prints "1h2m".
        return (seconds / 3600) + "h" + ((seconds % 3600) / 60) + "m";
    }

    /** Status lines for a report. */
    public static List<String> summaryLines() {
        List<String> out = new ArrayList<>();
        // file is null both before any start and after an open failure; this one message covers
        // both.
        if (file == null) {
            out.add("    village online/offline log: not written (could not open file)");
            return out;
        }
        out.add("    village online/offline log: " + (recording ? "RECORDING" : "closed")
                + " -> " + file);
        out.add("    tracked village centers: " + TRACKED.size());
        return out;
    }
}
