package com.example.villagerecruits.util;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

/** Moves an entity at once, dropping its path and motion so it does not walk or fall back. */
public final class VRTeleport {

    private VRTeleport() {}

    public static void hardTeleport(ServerLevel level, Entity entity, double x, double y, double z) {
        if (entity == null || entity.m_9236_() != level) return;
        if (entity instanceof Mob mob) mob.m_21573_().m_26573_(); // navigation.stop
        entity.m_20256_(Vec3.f_82478_);
        entity.f_19789_ = 0f; // fallDistance
        entity.m_6021_(x, y, z);
    }
}
