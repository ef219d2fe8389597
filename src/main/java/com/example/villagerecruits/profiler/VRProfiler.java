/*
 * Measures server lag. Two tick handlers time every server tick while the profiler is enabled. A
 * daemon sampler thread wakes every periodMs and, if a tick is running, reads the server thread's
 * stack and counts the sample against the innermost and the outermost frame from the mod package,
 * skipping the profiler's own frames. The counters and both tables are shared between the server
 * thread, the sampler and report callers, and are guarded by the class lock. buildAndWrite formats
 * the window so far and also saves it to a file.
 */
package com.example.villagerecruits.profiler;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.server.level.ServerLevel;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Lag profiler ({@code /vrprofiler}): times every server tick, and a sampler thread looks at the server
 * thread's stack every {@code periodMs} while a tick runs, charging each sample to the mod method on top
 * (the hot spot) and to the outermost mod method (the system that was called). Starting it also starts the
 * village online/offline log ({@link VillageLoadTracker}); stopping it closes that log.
 */
@Mod.EventBusSubscriber(modid = "village_recruits")
public final class VRProfiler {

    private static final String MOD_PACKAGE = "com.example.villagerecruits.";

    /**
     * Result of buildAndWrite: text is always filled, while file is null and error holds the
     * message when the write failed.
     */
    public static final class Report {
        public String text;
        public Path file;
        public String error;
    }

    /**
     * These flags and the thread are read by the sampler without the lock, so volatile makes
     * changes from the server thread visible to it.
     */
    private static volatile boolean enabled;
    private static volatile boolean inTick;
    private static volatile Thread serverThread;
    private static Thread sampler;
    /**
     * Sampling interval, also used to turn sample counts into approximate milliseconds, each
     * sample standing for periodMs.
     */
    private static long periodMs = 10;
    /**
     * runningMillis adds up finished running stretches, and windowStart marks the start of the
     * current one; elapsedMillis combines both.
     */
    private static long windowStart, runningMillis, ticks, tickNanos, maxTickNanos, tickStart, samples, modSamples;
    private static final Map<String, Long> TOP = new HashMap<>();
    private static final Map<String, Long> SYSTEMS = new HashMap<>();

    private VRProfiler() {}

    public static synchronized void start(ServerLevel level, long periodMs) {
        // Stopping first ends any running sampler and load log, so a restart does not leave the
        // previous sampler running beside the new one.
        stop();
        reset();
        VRProfiler.periodMs = periodMs;
        serverThread = Thread.currentThread();
        windowStart = System.currentTimeMillis();
        enabled = true;
        VillageLoadTracker.start(level);
        Thread t = new Thread(VRProfiler::sampleLoop, "VR profiler sampler");
        // Daemon, so the sampler cannot keep the JVM alive on shutdown.
        t.setDaemon(true);
        sampler = t;
        t.start();
    }

    public static synchronized void stop() {
        if (!enabled) return;
        // Clearing inTick keeps a tick that is in progress from being counted by onTickEnd, and
        // the interrupt wakes the sampler out of its sleep so it returns.
        enabled = inTick = false;
        runningMillis += System.currentTimeMillis() - windowStart;
        sampler.interrupt();
        VillageLoadTracker.stop();
    }

    public static synchronized void reset() {
        // Leaves enabled and the sampler alone, so a reset while running starts a fresh window
        // that keeps sampling.
        runningMillis = ticks = tickNanos = maxTickNanos = samples = modSamples = 0;
        windowStart = System.currentTimeMillis();
        TOP.clear();
        SYSTEMS.clear();
    }

    public static boolean isEnabled() { return enabled; }

    public static synchronized long elapsedMillis() {
        return runningMillis + (enabled ? System.currentTimeMillis() - windowStart : 0);
    }

    public static synchronized long elapsedTicks() { return ticks; }

    public static synchronized long sampleCount() { return samples; }

    /**
     * HIGHEST priority at the start and LOWEST at the end put most other tick handlers inside the
     * timed span.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onTickStart(TickEvent.ServerTickEvent event) {
        if (!enabled || event.phase != TickEvent.Phase.START) return;
        // The server thread is taken again at each tick start, replacing the thread that start
        // recorded.
        serverThread = Thread.currentThread();
        tickStart = System.nanoTime();
        inTick = true;
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onTickEnd(TickEvent.ServerTickEvent event) {
        // This checks inTick rather than enabled, so a tick that began before the profiler
        // started, or was cut short by stop, is not counted.
        if (!inTick || event.phase != TickEvent.Phase.END) return;
        inTick = false;
        long took = System.nanoTime() - tickStart;
        synchronized (VRProfiler.class) {
            ticks++;
            tickNanos += took;
            maxTickNanos = Math.max(maxTickNanos, took);
        }
    }

    private static void sampleLoop() {
        while (enabled) {
            try {
                Thread.sleep(periodMs);
            } catch (InterruptedException e) {
                return;
            }
            Thread server = serverThread;
            if (!inTick || server == null) continue;
            // The stack is ordered innermost first, so the first mod frame found becomes top, and
            // the last one left in system is the outermost.
            StackTraceElement[] stack = server.getStackTrace();
            String top = null, system = null;
            for (StackTraceElement f : stack) {
                if (!f.getClassName().startsWith(MOD_PACKAGE) || f.getClassName().equals(VRProfiler.class.getName())) continue;
                String name = f.getClassName().substring(MOD_PACKAGE.length()) + "." + f.getMethodName();
                if (top == null) top = name;
                system = name;
            }
            synchronized (VRProfiler.class) {
                // Checked again under the lock because the tick may have ended while the stack was
                // being read; such samples are dropped. Samples with no mod frame still add to
                // samples, which is the denominator of the mod share.
                if (!inTick) continue;
                samples++;
                if (top == null) continue;
                modSamples++;
                TOP.merge(top, 1L, Long::sum);
                SYSTEMS.merge(system, 1L, Long::sum);
            }
        }
    }

    /** The report of the window so far, also written to {@code village_recruits/vr-profile-<stamp>.txt}. */
    public static synchronized Report buildAndWrite(ServerLevel level) {
        StringBuilder sb = new StringBuilder("==== Village Recruits profile ====\n");
        sb.append(String.format(Locale.ROOT, "window %.1fs, %d ticks, %d samples every %d ms (%s)%n",
                elapsedMillis() / 1000.0, ticks, samples, periodMs, enabled ? "running" : "stopped"));
        if (ticks > 0) sb.append(String.format(Locale.ROOT, "server tick: avg %.2f ms, max %.2f ms%n",
                tickNanos / 1e6 / ticks, maxTickNanos / 1e6));
        sb.append(String.format(Locale.ROOT, "mod code: %d of %d in-tick samples (%.1f%%, ~%d ms)%n",
                modSamples, samples, samples == 0 ? 0.0 : 100.0 * modSamples / samples, modSamples * periodMs));
        table(sb, "systems (outermost mod method)", SYSTEMS);
        table(sb, "hot spots (mod method on top)", TOP);
        sb.append("village load:\n");
        for (String line : VillageLoadTracker.summaryLines()) sb.append(line).append('\n');
        sb.append("====\n");
        Report r = new Report();
        r.text = sb.toString();
        try {
            Path dir = level.m_7654_().m_129971_("village_recruits").toPath();
            Files.createDirectories(dir);
            r.file = dir.resolve("vr-profile-" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss")) + ".txt");
            Files.writeString(r.file, r.text);
        } catch (IOException e) {
            // When the write fails, the report text is still returned to the caller, only without
            // a file.
            r.file = null;
            r.error = e.getMessage();
        }
        return r;
    }

    private static void table(StringBuilder sb, String title, Map<String, Long> counts) {
        sb.append(title).append(":\n");
        // Shows at most the 15 largest counts in descending order; the order among equal counts is
        // not fixed.
        List<Map.Entry<String, Long>> rows = counts.entrySet().stream()
                .sorted(Map.Entry.<String, Long>comparingByValue().reversed()).limit(15).toList();
        for (Map.Entry<String, Long> e : rows) {
            sb.append(String.format(Locale.ROOT, "  %6d  %5.1f%%  ~%d ms  %s%n", e.getValue(),
                    100.0 * e.getValue() / samples, e.getValue() * periodMs, e.getKey()));
        }
        if (rows.isEmpty()) sb.append("  (no samples in mod code yet)\n");
    }
}
