package com.example.villagerecruits.npcgroups;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

/** Whether a village centre is fighting right now. */
public final class VillageUnderAttack {

    private VillageUnderAttack() {}

    /** True while the village group of that centre is in combat or has a living shared target. */
    public static boolean isUnderAttack(ServerLevel level, String factionId, BlockPos center) {
        VillageNPCGroupManager.NPCGroup g = VillageNPCGroupManager.findVillageGroupNear(level, factionId, center, 96.0);
        return g != null && (g.inCombat || (g.sharedTarget != null && g.sharedTarget.m_6084_()));
    }
}
