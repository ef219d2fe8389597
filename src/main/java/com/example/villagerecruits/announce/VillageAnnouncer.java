/*
 * Turns village events into coloured plain-text chat lines and sends each line to every connected
 * player: attacks in red, the start and end of a boost in gold, and boost reports in yellow.
 */
package com.example.villagerecruits.announce;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/** Server-wide chat announcements of village events. */
public final class VillageAnnouncer {

    private VillageAnnouncer() {}

    public static void announceAttack(ServerLevel level, String attackerId, String defenderId, BlockPos defenderCenter) {
        broadcast(level, Component.m_237113_("[Village] " + attackerId + " is attacking " + defenderId + " at "
                + defenderCenter.m_123341_() + " " + defenderCenter.m_123342_() + " " + defenderCenter.m_123343_() + "!")
                .m_130940_(ChatFormatting.RED));
    }

    public static void announceBoostStart(ServerLevel level, String factionId, BlockPos center, int digestTicks) {
        // digestTicks / 20 is integer division at 20 ticks per second, so 1200 shows as 60s and 30
        // shows as 1s.
        broadcast(level, Component.m_237113_("[Village] " + factionId + " is boosted: production and income every second"
                + " (report every " + digestTicks / 20 + "s) at " + center.m_123341_() + " " + center.m_123342_() + " "
                + center.m_123343_() + ".").m_130940_(ChatFormatting.GOLD));
    }

    public static void announceBoostEnd(ServerLevel level, String factionId) {
        broadcast(level, Component.m_237113_("[Village] The boost of " + factionId + " has ended.").m_130940_(ChatFormatting.GOLD));
    }

    public static void announceBoostDigest(ServerLevel level, String factionId, String deltas) {
        broadcast(level, Component.m_237113_("[Village] " + factionId + " boost: " + deltas).m_130940_(ChatFormatting.YELLOW));
    }

    private static void broadcast(ServerLevel level, Component message) {
        // The level is used only to reach the server's player list, so players in every dimension
        // receive the message.
        for (ServerPlayer p : level.m_7654_().m_6846_().m_11314_()) p.m_213846_(message);
    }
}
