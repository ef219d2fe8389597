package com.example.villagerecruits.structures.cityplan;

import com.example.villagerecruits.structures.RoadGenScheduler;
import com.example.villagerecruits.structures.RoadGround;
import com.mojang.logging.LogUtils;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

/** Lays a centre's own road cross: the RoadGenerator cross and core, level with the ground at the centre. */
public final class CityRoadPlanner {
    private CityRoadPlanner() {}

    public static void layStandaloneCross(ServerLevel level, BlockPos center, String factionId) {
        int x = center.m_123341_(), z = center.m_123343_();
        // The deck replaces the ground block under the centre's standing height.
        RoadGenScheduler.submit(level, new BlockPos(x, RoadGround.groundCenterY(level, x, z) - 1, z));
        LogUtils.getLogger().info("Road cross for {} queued at {}, {}", factionId, x, z);
    }
}
