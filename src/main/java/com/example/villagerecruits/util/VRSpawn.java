package com.example.villagerecruits.util;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.levelgen.Heightmap;

/** Where to put an entity that is sent somewhere: standing on the surface. */
public final class VRSpawn {

    private VRSpawn() {}

    /** The surface spot {@code radius} blocks from {@code center} in direction {@code angle} (radians). */
    public static BlockPos deploySpotAround(ServerLevel level, BlockPos center, double radius, double angle) {
        int x = center.m_123341_() + (int) Math.round(Math.cos(angle) * radius);
        int z = center.m_123343_() + (int) Math.round(Math.sin(angle) * radius);
        return new BlockPos(x, level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z), z);
    }
}
