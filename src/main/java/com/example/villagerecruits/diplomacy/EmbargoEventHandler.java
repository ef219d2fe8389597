/*
 * Decides on the server whether a player's right-click on a living entity goes ahead, using
 * scoreboard team names as faction ids. Recruits are handled first: a group leader's click is
 * always cancelled, and only a player on the leader's team gets the leader menu instead. Other
 * recruits stay usable by the owner of their resolved group, and are otherwise blocked when they
 * carry a team the player doesn't share. Villagers with a team can only be used by players on that
 * same team; the embargo checks only choose which refusal message is shown.
 */
package com.example.villagerecruits.diplomacy;

import com.example.villagerecruits.npcgroups.VillageNPCGroupManager;
import com.talhanation.recruits.entities.AbstractRecruitEntity;
import com.talhanation.recruits.world.RecruitsGroup;
import com.talhanation.recruits.world.RecruitsGroupsSaveData;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.scores.Team;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "village_recruits")
public class EmbargoEventHandler {

    @SubscribeEvent
    public static void onVillagerInteract(PlayerInteractEvent.EntityInteract event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Targets that are not living entities pass through untouched.
        if (!(event.getTarget() instanceof LivingEntity target)) return;

        // Fetch player's faction/team
        Team playerTeam = player.m_5647_();
        // A player with no team gets null here, which never equals a leader's or villager's team
        // name, so such a player is refused wherever the target has a team.
        String playerFactionId = playerTeam != null ? playerTeam.m_5758_() : null;

        // --- HANDLE VILLAGE LEADERS FIRST ---
        if (target instanceof AbstractRecruitEntity recruit) {
            ServerLevel level = (ServerLevel) recruit.m_9236_();

            if (VillageNPCGroupManager.isLeader(level, recruit)) {
                // Cancelled before the team test, so even a same-team player never gets the
                // default interaction with a leader, only the leader menu.
                event.setCanceled(true);

                String leaderFactionId = recruit.m_5647_() != null ? recruit.m_5647_().m_5758_() : null;
                
                if (leaderFactionId != null && leaderFactionId.equals(playerFactionId)) {
                    // Same-faction players get the leader menu
                    LeaderInteractionManager.openMenu(player, recruit);
                } else {
                    player.m_5661_(Component.m_237113_("§cYou can't interact with group leaders."), true);
                }
                return; // Stop processing this interaction further
            }

            // --- OTHER RECRUITS ---
            if (player.m_7500_()) return;

            // Bypass if player is the owner
            Optional<UUID> optGroup = recruit.getGroupUUID();
            if (optGroup.isPresent()) {
                UUID groupId = optGroup.get();
                RecruitsGroupsSaveData data = RecruitsGroupsSaveData.get(level);

                UUID resolved = groupId;
                // Group ids can be redirected to other ids; the chain is followed to its end, so
                // redirects A to B and B to C resolve A to C.
                while (data.getRedirects().containsKey(resolved)) {
                    resolved = data.getRedirects().get(resolved);
                }

                RecruitsGroup found = null;
                // Linear scan of every saved group; if no group has the resolved id, ownership
                // can't be shown and the team check below decides.
                for (RecruitsGroup g : data.getAllGroups()) {
                    if (g.getUUID().equals(resolved)) {
                        found = g;
                        break;
                    }
                }

                // The ownership test comes before the team test, so an owner may use their recruit
                // even when it sits on a different team.
                if (found != null && found.getPlayerUUID().equals(player.m_20148_())) {
                    return; // Player owns this recruit
                }
            }

            // A recruit with no team is never blocked; one with a team is blocked when the
            // player's team is missing or different.
            String recruitFactionId = null;
            Team team = recruit.m_5647_();
            if (team != null) {
                recruitFactionId = team.m_5758_();
            }

            // Cancel interaction if recruit belongs to a different faction
            if (recruitFactionId != null && (playerFactionId == null || !playerFactionId.equals(recruitFactionId))) {
                event.setCanceled(true);
                player.m_5661_(Component.m_237113_("§cYou cannot interact with recruits from other factions."), true);
            }
            return; // Stop processing other types

        } 
        
        // --- VILLAGER TRADING ---
        else if (target instanceof Villager villager) {
            String villagerFactionId = null;
            Team team = villager.m_5647_();
            if (team != null) {
                villagerFactionId = team.m_5758_();
            }

            // Villagers without a team keep normal trading for everyone.
            if (villagerFactionId == null) return;

            if (playerFactionId != null && playerFactionId.equals(villagerFactionId)) {
                return; // Same faction -> allow trade
            }

            // Check for global embargo first
            if (GlobalEmbargoManager.isPlayerGloballyEmbargoed(player.m_20148_())) {
                // Both embargo branches only change the message shown, since a player on another
                // team or no team is cancelled at the end anyway.
                event.setCanceled(true);
                player.m_5661_(Component.m_237113_("§cYou are under a global embargo."), true);
                return;
            }
            // playerFactionId may be null here, for a player with no team.
            if (GlobalEmbargoManager.isFactionGloballyEmbargoed(playerFactionId)) {
                event.setCanceled(true);
                player.m_5661_(Component.m_237113_("§cYour faction is under a global embargo."), true);
                return;
            }

            // If we reach here, player interacted with a villager not of their faction -> cancel
            event.setCanceled(true);
            player.m_5661_(Component.m_237113_("§cYou cannot trade with villages from other factions."), true);
        }
    }
}
