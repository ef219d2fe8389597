package com.example.villagerecruits.structures;

import java.util.ArrayDeque;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Spreads road analysis across server ticks (see {@link RoadGenerator}). The hill walk
 * covers a large square of columns, so it can't run on one tick without stalling the
 * server. Each queued {@link RoadGenerator.Job} advances a bounded amount per tick;
 * when complete the resulting {@link RoadPlan} is handed to {@link RoadScheduler}.
 */
@Mod.EventBusSubscriber(modid = "village_recruits")
public final class RoadGenScheduler {

    /** Hill cells a job may analyse per server tick. */
    private static final int CELLS_PER_TICK = 20_000;

    private RoadGenScheduler() {}

    private static final ArrayDeque<RoadGenerator.Job> JOBS = new ArrayDeque<>();

    public static void submit(ServerLevel level, BlockPos start) {
        if (level == null || start == null) return;
        JOBS.add(new RoadGenerator.Job(level, start));
    }

    public static boolean isBusy() { return !JOBS.isEmpty(); }

    /** Drop in-flight analyses so they never resume after the world is left. */
    public static void reset() { JOBS.clear(); }

    @SubscribeEvent
    public static void onTick(TickEvent.ServerTickEvent event) {
        if (event.side.isClient()) return;
        if (event.phase != TickEvent.Phase.END) return;
        if (JOBS.isEmpty()) return;
        // Drop jobs whose level or server is gone so the queue can't grow.
        RoadGenerator.Job job = JOBS.peek();
        if (job == null) return;
        ServerLevel level = job.level;
        if (level == null || level.m_7654_() == null || level.m_7654_().m_129918_()) {
            JOBS.poll();
            return;
        }
        if (job.advance(CELLS_PER_TICK)) {
            JOBS.poll();
            // Analysis done — hand the plan to the placement scheduler.
            RoadScheduler.enqueue(job.plan);
        }
    }
}
