package com.example.villagerecruits.npcgroups;

import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;

/** Squad movement diagnostics (/vrsquaddebug): each player hears only about the village centre closest to them. */
public final class VillageSquadManager {
    private static boolean debug;

    private VillageSquadManager() {}

    /** Flips the move-debug switch and returns the new state. */
    public static boolean toggleDebug() {
        return debug = !debug;
    }

    /** Tells the players whose closest village centre is {@code center} of faction {@code factionId} about a squad move. */
    public static void report(ServerLevel level, String factionId, BlockPos center, String msg) {
        if (!debug) return;
        for (Player p : level.m_6907_()) {
            VillageFaction f = VillageFactionManager.getNearestFaction(level, p.m_20183_());
            if (f != null && f.id.equals(factionId) && center.equals(VillageFactionManager.getNearestCenterOfFaction(level, f, p.m_20183_())))
                p.m_213846_(Component.m_237113_(ChatFormatting.GRAY + "[VR squad] " + factionId + ": " + msg));
        }
    }
}
