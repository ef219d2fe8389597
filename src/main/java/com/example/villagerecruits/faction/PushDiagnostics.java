package com.example.villagerecruits.faction;

import com.example.villagerecruits.entities.ai.FactionTargeting;
import com.mojang.logging.LogUtils;
import com.talhanation.recruits.entities.AbstractRecruitEntity;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.scores.Team;

import org.slf4j.Logger;

/**
 * Diagnostic dump: for every player with recruits within 4 blocks, logs the player's
 * vanilla {@link Team} and faction, then for up to 4 of those recruits their team, faction,
 * owner and the resulting {@code FactionTargeting.areAllied}. Active only when
 * {@link #ENABLED} is true.
 */
public final class PushDiagnostics {
    private PushDiagnostics() {}

    /** Master switch. */
    public static boolean ENABLED = false;

    private static final Logger LOG = LogUtils.getLogger();

    public static void tick(ServerLevel level) {
        if (!ENABLED) return;
        for (ServerPlayer player : level.m_6907_()) {
            Team pt = player.m_5647_();
            // The player's bounding box is grown by 4 blocks on every axis, so the area reaches a
            // little beyond 4 blocks from the player's feet.
            List<AbstractRecruitEntity> near = level.m_45976_(AbstractRecruitEntity.class,
                    player.m_20191_().m_82400_(4.0D));
            // Players with no recruits nearby produce no log lines at all.
            if (near.isEmpty()) continue;
            LOG.info("[VR-DIAG] player={} playerTeam={} playerFaction={} nearRecruits={}",
                    player.m_36316_().getName(),
                    pt == null ? "null" : pt.m_5758_(),
                    FactionTargeting.factionOf(player),
                    near.size());
            int i = 0;
            for (AbstractRecruitEntity r : near) {
                // Logs at most the first 4 recruits returned for each player.
                if (i++ >= 4) break;
                Team rt = r.m_5647_();
                LOG.info("[VR-DIAG]    recruit team={} faction={} owner={} allied(player,recruit)={}",
                        rt == null ? "null" : rt.m_5758_(),
                        FactionTargeting.factionOf(r),
                        r.getOwnerUUID(),
                        FactionTargeting.areAllied(player, r));
            }
        }
    }
}
