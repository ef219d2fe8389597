package com.example.villagerecruits.faction;

import com.talhanation.recruits.FactionEvents;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Team;

/**
 * Applica alle team delle fazioni la regola di collisione "PUSH_OWN_TEAM" e
 * disattiva il fuoco amico. Le team vanilla non di fazione restano intatte.
 */
public final class TeamCollisionManager {
    private TeamCollisionManager() {}

    /** Applica PUSH_OWN_TEAM a tutte le team di fazione registrate nello scoreboard
     *  del livello indicato. Idempotente. */
    public static void enforce(ServerLevel level) {
        if (level == null) return;
        // Every team in this level's scoreboard is checked. Teams that fail isFactionTeam keep
        // their collision and friendly-fire settings.
        for (PlayerTeam team : level.m_6188_().m_83491_()) {
            if (team == null) continue;
            // Solo le team delle nostre fazioni: id che inizia con `village_` o fazione nota
            // a Recruits. Evitiamo di toccare le altre team.
            if (!isFactionTeam(team)) continue;
            apply(team);
        }
    }

    /** Applica PUSH_OWN_TEAM + no friendly fire a una team specifica. */
    public static void apply(PlayerTeam team) {
        if (team == null) return;
        // Writes only when the value differs, so repeated calls leave already-correct teams
        // untouched.
        if (team.m_7156_() != Team.CollisionRule.PUSH_OWN_TEAM) {
            team.m_83344_(Team.CollisionRule.PUSH_OWN_TEAM);
        }
        // Disattiva il fuoco amico se attivo.
        if (team.m_6260_()) {
            team.m_83355_(false);
        }
    }

    /** True se la team e' una nostra team (id inizia con `village_`, o se il
     *  Recruits manager la conosce). */
    private static boolean isFactionTeam(PlayerTeam team) {
        String name = team.m_5758_();
        if (name == null) return false;
        if (name.startsWith("village_")) return true;
        try {
            // A missing Recruits manager, or any exception from the lookup, counts as a
            // non-faction team.
            return FactionEvents.recruitsFactionManager != null
                    && FactionEvents.recruitsFactionManager.getFactionByStringID(name) != null;
        } catch (Throwable ignored) { return false; }
    }
}
