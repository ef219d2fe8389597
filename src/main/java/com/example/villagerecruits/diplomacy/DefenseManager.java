package com.example.villagerecruits.diplomacy;

import com.example.villagerecruits.config.VRConfig;
import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.npcgroups.AttackGroupManager;
import com.example.villagerecruits.npcgroups.VillageNPCGroupManager;
import com.example.villagerecruits.util.VRSpawn;
import com.talhanation.recruits.entities.AbstractRecruitEntity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;

/**
 * "Alert Player to join defense" system.
 *
 * <p>When an incoming attack is detected on a faction's village, every
 * online player of that faction receives a chat message reporting
 * attacker vs defender counts, with a clickable {@code [DEFEND]} button.
 * If a player clicks the button within the configured join window, they
 * are teleported to the threatened village with their nearby recruits
 * brought along.</p>
 *
 * <p>Because Minecraft's chat {@link ClickEvent} only emits a canonical
 * command string, we route through a {@code /village_join_defense
 * <id>} command which looks up the pending defense in this manager and
 * executes the deployment.</p>
 */
public class DefenseManager {

    /**
     * Search radius handed to findVillageGroupNear when locating the defending group used for the
     * defender count.
     */
    private static final double LOCAL_RADIUS = 120.0;

    private static final class PendingDefense {
        final int id;
        final ServerLevel level; // the village's level
        final String defenderFactionId;
        final BlockPos defenderCenter;
        final long expireTick;
        PendingDefense(int id, ServerLevel level, String defenderFactionId, BlockPos defenderCenter, long expireTick) {
            this.id = id;
            this.level = level;
            this.defenderFactionId = defenderFactionId;
            this.defenderCenter = defenderCenter;
            this.expireTick = expireTick;
        }
    }

    /**
     * Entries leave only through tick() after expireTick. join() does not remove them, so one
     * button works for every faction member until expiry.
     */
    private static final Map<Integer, PendingDefense> PENDING = new LinkedHashMap<>();
    /**
     * Starts at 1 and increments per announcement, so ids are not reused while the server runs.
     */
    private static int nextId = 1;

    private DefenseManager() {}

    /**
     * Announces to every online member of {@code defender} that an attack
     * is inbound, with attacker/defender strength and a clickable
     * defense-button. No-op when the config disables player joins.
     */
    public static void announce(ServerLevel level,
                                VillageFaction attacker,
                                BlockPos attackerCenter,
                                VillageFaction defender,
                                BlockPos defenderCenter,
                                boolean reinforce,
                                int commandedAmount) {
        if (level == null || attacker == null || defender == null) return;
        if (attackerCenter == null || defenderCenter == null) return;
        if (!VRConfig.COMMON.DEFENSE_PLAYER_JOIN_ENABLED.get()) return;

        List<ServerPlayer> players = getRealPlayersInFaction(level, defender.id);
        // With no online members to notify, no pending entry is created, so no id exists that
        // could later be joined.
        if (players.isEmpty()) return; // nobody to notify -> stay silent

        VillageNPCGroupManager.NPCGroup defGroup = VillageNPCGroupManager.findVillageGroupNear(
                level, defender.id, defenderCenter, LOCAL_RADIUS);
        int attackers = AttackGroupManager.estimateAttackerCount(
                level, attacker, attackerCenter, reinforce, commandedAmount);
        int defenders = VillageNPCGroupManager.pruneAndCountMembers(level, defGroup);

        long window = VRConfig.COMMON.DEFENSE_JOIN_WINDOW_TICKS.get();
        // The entry is stored before the message is built, so a click can never arrive for an id
        // that isn't registered yet.
        int id = nextId++;
        PENDING.put(id, new PendingDefense(id, level, defender.id, defenderCenter,
                level.m_46467_() + window));

        // Integer division truncates. Example: 1200 ticks shows 60s, and 30 ticks shows 1s.
        long seconds = window / 20L;

        MutableComponent msg = Component.m_237113_("[Village] ").m_130940_(ChatFormatting.GOLD)
                .m_7220_(Component.m_237113_("Your village at ").m_130940_(ChatFormatting.YELLOW))
                .m_7220_(Component.m_237113_("[" + defenderCenter.m_123341_() + ", " + defenderCenter.m_123343_() + "]")
                        .m_130940_(ChatFormatting.WHITE))
                .m_7220_(Component.m_237113_(" is under attack! ").m_130940_(ChatFormatting.RED))
                .m_7220_(Component.m_237113_("Attackers: ~" + attackers).m_130940_(ChatFormatting.RED))
                .m_7220_(Component.m_237113_(" vs ").m_130940_(ChatFormatting.GRAY))
                .m_7220_(Component.m_237113_("Defenders: " + defenders).m_130940_(ChatFormatting.AQUA))
                .m_7220_(Component.m_237113_(". You can join the defense for " + seconds + "s. ")
                        .m_130940_(ChatFormatting.YELLOW))
                .m_7220_(buildDefendButton(id, attackers, defenders));

        for (ServerPlayer p : players) {
            p.m_213846_(msg);
        }
    }

    /**
     * Clicking runs "/village_join_defense <id>". The hover counts are fixed at announce time and
     * are not updated afterwards.
     */
    private static MutableComponent buildDefendButton(int id, int attackers, int defenders) {
        return Component.m_237113_("[DEFEND]")
                .m_130948_(Style.f_131099_
                        .m_131140_(ChatFormatting.AQUA)
                        .m_131136_(true)
                        .m_131142_(new ClickEvent(
                                ClickEvent.Action.RUN_COMMAND,
                                "/village_join_defense " + id))
                        .m_131144_(new HoverEvent(
                                HoverEvent.Action.f_130831_,
                                Component.m_237113_(
                                        "Defend your village — you and your nearby recruits will be teleported there\n" +
                                        "Incoming attackers: ~" + attackers + "  |  Your defenders: " + defenders))));
    }

    /**
     * Called by the slash-command handler. Confirms the defense and
     * either teleports the player or reports what happened.
     */
    public static void join(ServerPlayer player, int id) {
        if (player == null) return;
        PendingDefense defense = PENDING.get(id);
        // A missing id means either tick() has already dropped it or it was never issued.
        if (defense == null) {
            player.m_213846_(Component.m_237113_("That defense is no longer available.")
                    .m_130940_(ChatFormatting.RED));
            return;
        }
        if (!(player.m_9236_() instanceof ServerLevel level)) return;
        // Faction membership is checked at click time, so a player who has changed teams since the
        // announcement is refused.
        if (!isPlayerInFaction(player, defense.defenderFactionId)) {
            player.m_213846_(Component.m_237113_("You are not part of the defending faction.")
                    .m_130940_(ChatFormatting.RED));
            return;
        }

        // Deploys into the village's stored level, which may differ from the level the player is
        // currently in.
        deploy(defense.level, player, defense);
    }

    private static void deploy(ServerLevel level, ServerPlayer player, PendingDefense defense) {
        int radius = VRConfig.COMMON.DEFENSE_JOIN_RECRUIT_RADIUS.get();
        UUID uuid = player.m_20148_();
        // Nearby recruits come along from the village's own level only.
        List<AbstractRecruitEntity> recruits = player.m_9236_() != level ? List.of() : level.m_6443_(
                AbstractRecruitEntity.class, player.m_20191_().m_82400_(radius),
                recruit -> recruit.m_6084_() && uuid.equals(recruit.getOwnerUUID()));

        BlockPos spot = safeSpotNear(level, defense.defenderCenter);
        // The +0.5 targets the middle of the block on X and Z; Y is used as returned.
        double sx = spot.m_123341_() + 0.5;
        double sy = spot.m_123342_();
        double sz = spot.m_123343_() + 0.5;

        player.m_8999_(level, sx, sy, sz, player.m_146908_(), player.m_146909_());
        player.m_213846_(Component.m_237113_(
                "To arms! You have been deployed to defend your village.")
                .m_130940_(ChatFormatting.GOLD));

        // Each recruit lands at a random offset in [-2, 2) on X and Z around the player's spot, at
        // the same Y.
        for (AbstractRecruitEntity r : recruits) {
            r.m_6021_(sx + (level.f_46441_.m_188500_() - 0.5) * 4.0,
                    sy,
                    sz + (level.f_46441_.m_188500_() - 0.5) * 4.0);
        }
    }

    /**
     * Called periodically from the server-side tick to remove expired
     * defense entries. Silent; no spam.
     */
    public static void tick(ServerLevel level) {
        // Every entry's expiry is compared against the passed level's clock, whichever level the
        // entry came from.
        if (PENDING.isEmpty()) return;
        long now = level.m_46467_();
        Iterator<Map.Entry<Integer, PendingDefense>> it = PENDING.entrySet().iterator();
        while (it.hasNext()) {
            PendingDefense defense = it.next().getValue();
            // Uses iterator.remove, because calling PENDING.remove inside this loop would throw a
            // ConcurrentModificationException.
            if (now >= defense.expireTick) it.remove();
        }
    }

    // --------------------------------------------------------------------

    private static BlockPos safeSpotNear(ServerLevel level, BlockPos center) {
        // Circle-random spot so multiple defenders don't stack on the exact tile.
        double radius = 6.0;
        double angle = level.f_46441_.m_188500_() * Math.PI * 2.0;
        return VRSpawn.deploySpotAround(level, center, radius, angle);
    }

    /**
     * Lists online players that the scoreboard team named factionId lists as members. If there is
     * no such team, the list is empty.
     */
    private static List<ServerPlayer> getRealPlayersInFaction(ServerLevel level, String factionId) {
        List<ServerPlayer> list = new ArrayList<>();
        Scoreboard scoreboard = level.m_6188_();
        PlayerTeam team = scoreboard.m_83489_(factionId);
        if (team == null) return list;
        for (ServerPlayer p : level.m_7654_().m_6846_().m_11314_()) {
            if (team.m_6809_().contains(p.m_6302_())) {
                list.add(p);
            }
        }
        return list;
    }

    /**
     * A player without a team is never treated as a faction member.
     */
    private static boolean isPlayerInFaction(ServerPlayer player, String factionId) {
        net.minecraft.world.scores.Team t = player.m_5647_();
        return t != null && factionId.equals(t.m_5758_());
    }
}
