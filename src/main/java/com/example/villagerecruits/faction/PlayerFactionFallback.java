package com.example.villagerecruits.faction;

import com.example.villagerecruits.claim.VillageClaimIntegration;
import com.example.villagerecruits.config.VRConfig;
import com.talhanation.recruits.FactionEvents;
import com.talhanation.recruits.world.RecruitsFaction;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.scores.PlayerTeam;

/**
 * Gestisce il caso in cui una fazione PLAYER resta senza leader ma ha ancora
 * 1+ villaggi in claim: invece di scioglierla, la leadership passa al finto
 * proprietario ({@link VillageFactionManager#FAKE_OWNER}) e la fazione sopravvive.
 */
public final class PlayerFactionFallback {
    private PlayerFactionFallback() {}

    /**
     * Tenta di salvare la fazione {@code teamName}: se ha villaggi in claim
     * passa al fake-owner. Ritorna true se ha salvato la fazione.
     */
    public static boolean tryRescue(ServerLevel level, String teamName) {
        // With the config option off, the caller proceeds as if no rescue were possible.
        if (!VRConfig.COMMON.PLAYER_FACTION_ORPHAN_TO_FAKE_OWNER.get()) return false;
        if (level == null || teamName == null) return false;

        RecruitsFaction rf = FactionEvents.recruitsFactionManager.getFactionByStringID(teamName);
        if (rf == null) return false;
        // Già sotto al fake-uuid -> skip
        if (VillageFactionManager.FAKE_OWNER.equals(rf.getTeamLeaderUUID())) return false;

        List<BlockPos> centers = VillageClaimIntegration.getCentersForFaction(level, teamName);
        // No claimed centres means there is nothing to keep, and the caller handles dissolution.
        if (centers.isEmpty()) return false;

        // Cambia il leader: il fake UUID diventa il "nuovo boss". La fazione sopravvive.
        String leavingLeaderName = rf.getTeamLeaderName();
        rf.setTeamLeaderID(VillageFactionManager.FAKE_OWNER);
        rf.setTeamLeaderName(VillageFactionManager.getVillageOwnerName(teamName));
        // Il vecchio leader resta nel PlayerTeam vanilla come membro.
        PlayerTeam team = level.m_6188_().m_83489_(teamName);
        if (team != null && leavingLeaderName != null) {
            level.m_6188_().m_6519_(leavingLeaderName, team);
        }
        // Persists the new leader in the Recruits data before members are told.
        FactionEvents.recruitsFactionManager.save(level);

        // Annuncia a tutti i membri che la faz NON si è sciolta.
        Component msg = Component.m_237113_("[" + rf.getTeamDisplayName() + "] ").m_130940_(ChatFormatting.GOLD)
                .m_7220_(Component.m_237113_(
                        "Your leader has left. The faction keeps its " + centers.size()
                                + " village(s) but is now run by a caretaker until a new leader takes over."
                ).m_130940_(ChatFormatting.YELLOW));
        for (ServerPlayer p : FactionEvents.recruitsFactionManager.getPlayersInTeam(teamName, level)) {
            p.m_213846_(msg);
        }

        System.out.println("[VillageRecruits] Fazione " + teamName + " orfana del leader ma con "
                + centers.size() + " villaggio/i: passata a un finto proprietario invece di essere sciolta.");
        return true;
    }
}
