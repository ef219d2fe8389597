/*
 * Sends a red chat alert to the online members of a village group's faction when an enemy is
 * detected. Alerts are throttled per group id by a game-time cooldown kept in a static map.
 */
package com.example.villagerecruits.announce;

import com.example.villagerecruits.npcgroups.VillageNPCGroupManager;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

/** Tells a faction's players that one of its villages has spotted an enemy (at most once a minute per village). */
public final class VillageEnemyAlert {

    private static final long COOLDOWN_TICKS = 1200L;
    private static final Map<String, Long> LAST_ALERT = new HashMap<>();

    private VillageEnemyAlert() {}

    /** Called when a village group's shared target is first set. */
    public static void onDetected(ServerLevel level, VillageNPCGroupManager.NPCGroup group, LivingEntity enemy) {
        if (group == null || enemy == null) return;
        // Worked example: an alert at game time 1000 blocks until 2200. At 2199 the gap is 1199,
        // which is below 1200; at 2200 the gap is 1200 and the alert passes.
        long now = level.m_46467_();
        Long last = LAST_ALERT.get(group.groupID);
        if (last != null && now - last < COOLDOWN_TICKS) return;
        // Stamped before any player is checked, so the cooldown starts even when nobody of the
        // faction is online.
        LAST_ALERT.put(group.groupID, now);
        String factionId = group.factionId();
        // Falls back to the enemy's own position when the group has no patrol centre. Only x and z
        // appear in the text.
        BlockPos c = group.patrolCenter != null ? group.patrolCenter : enemy.m_20183_();
        Component msg = Component.m_237113_("[Village] Enemy sighted at your village " + c.m_123341_() + " "
                + c.m_123343_() + ": " + enemy.m_7755_().getString() + "! The garrison takes up arms.")
                .m_130940_(ChatFormatting.RED);
        // Only players in this level are checked, and players without a team are skipped before
        // their team name is compared.
        for (ServerPlayer p : level.m_6907_()) {
            if (p.m_5647_() != null && factionId.equals(p.m_5647_().m_5758_())) p.m_213846_(msg);
        }
    }
}
