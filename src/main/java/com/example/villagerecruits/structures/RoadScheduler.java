package com.example.villagerecruits.structures;

/** The placement side of the road pipeline: finished analyses are built by {@link RoadPlacer}, one plan at a time. */
public final class RoadScheduler {
    private RoadScheduler() {}

    public static void enqueue(RoadPlan plan) {
        RoadPlacer.start(plan);
    }
}
