/*
 * Holds war requests from faction members until the faction leader answers. ask files a request
 * under the next integer id and sends the online leader accept and refuse buttons carrying that
 * id. respond checks that the id belongs to the answering leader, drops the request, and on accept
 * declares war only while the two factions are still neutral.
 */
package com.example.villagerecruits.diplomacy;

import com.talhanation.recruits.FactionEvents;
import com.talhanation.recruits.world.RecruitsDiplomacyManager.DiplomacyStatus;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * War asked for by a member of a player faction waits for its leader's word:
 * {@code /village_leader diplomacy accept|refuse <id>}.
 */
public final class PlayerDiplomacyConsent {

    private record Request(UUID requester, UUID leader, String faction, String target) {}

    private static final Map<Integer, Request> PENDING = new HashMap<>();
    private static int nextId = 1;

    private PlayerDiplomacyConsent() {}

    /** Puts the request before the faction's leader, if he is online. */
    static void ask(ServerPlayer requester, String faction, UUID leaderId, String target) {
        // With no leader id or an offline leader nothing is stored, so the request is dropped
        // rather than queued.
        ServerPlayer leader = leaderId == null ? null : requester.m_20194_().m_6846_().m_11259_(leaderId);
        if (leader == null) {
            LeaderInteractionManager.reply(requester, "Your leader is away; war must wait for his word.");
            return;
        }
        int id = nextId++;
        PENDING.put(id, new Request(requester.m_20148_(), leaderId, faction, target));
        leader.m_213846_(Component.m_237113_("[Village] " + requester.m_6302_() + " asks for war on " + target + ". ")
                .m_130940_(ChatFormatting.GOLD)
                .m_7220_(LeaderInteractionManager.button("[ACCEPT]", "/village_leader diplomacy accept " + id))
                .m_7220_(Component.m_237113_(" "))
                .m_7220_(LeaderInteractionManager.button("[REFUSE]", "/village_leader diplomacy refuse " + id)));
        LeaderInteractionManager.reply(requester, "Your request for war on " + target + " is before your leader.");
    }

    public static void respond(ServerPlayer player, int id, boolean accept) {
        Request r = PENDING.get(id);
        // Only the leader named in the request may answer it; anyone else, or an unknown or
        // already answered id, gets the same reply.
        if (r == null || !r.leader().equals(player.m_20148_())) {
            LeaderInteractionManager.reply(player, "No such request awaits your word.");
            return;
        }
        // Removed before the relation check, so an accept turned down because of an ally or an
        // existing war still uses up the request.
        PENDING.remove(id);
        DiplomacyStatus relation = FactionEvents.recruitsDiplomacyManager.getRelation(r.faction(), r.target());
        if (accept && relation != DiplomacyStatus.NEUTRAL) { // allied or at war since the request
            LeaderInteractionManager.reply(player, relation == DiplomacyStatus.ALLY ? "We do not break faith with our allies." : "We are already at war with " + r.target() + ".");
            return;
        }
        if (accept) LeaderInteractionManager.declareWar(player.m_284548_(), r.faction(), r.target());
        String verdict = (accept ? "accepted" : "refused") + " war on " + r.target() + ".";
        LeaderInteractionManager.reply(player, "You " + verdict);
        ServerPlayer requester = player.m_20194_().m_6846_().m_11259_(r.requester());
        // The requester is told only if online and not the leader himself, who already got the
        // reply above.
        if (requester != null && requester != player) LeaderInteractionManager.reply(requester, "Your leader " + verdict);
    }
}
