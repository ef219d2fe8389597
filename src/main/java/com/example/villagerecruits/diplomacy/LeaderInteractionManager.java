/*
 * Handles everything a faction member asks of the village leader, answering through chat. Menus
 * are built from button components whose click runs a "/village_leader ..." command. Each menu
 * therefore leads to the next call: openMenu offers food, warlist, orders, hire and rebel;
 * sendWarTargets offers war on a faction; openOrders offers the two toggles. Faction membership
 * comes from VRQueries.viewerId, and the village orders are further limited by ownVillage. button
 * and reply are package-visible and shared with LeaderHireManager.
 */
package com.example.villagerecruits.diplomacy;

import com.example.villagerecruits.economy.materials.VillageEquipmentStock;
import com.example.villagerecruits.faction.PlayerAutoOrders;
import com.example.villagerecruits.faction.PlayerVillageResolver;
import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;
import com.example.villagerecruits.network.VRQueries;
import com.talhanation.recruits.FactionEvents;
import com.talhanation.recruits.entities.AbstractRecruitEntity;
import com.talhanation.recruits.world.RecruitsDiplomacyManager.DiplomacyStatus;
import com.talhanation.recruits.world.RecruitsFaction;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * What a player of a faction can ask of its village leader (right-click on the leader, or /village_leader):
 * bread from the village stores, the factions to march on and a declaration of war, and the automatic
 * orders of the village he stands in.
 */
public final class LeaderInteractionManager {

    /** Village grain paid for one ration and the bread it buys (a tier-1 soldier's ration). */
    private static final int RATION_GRAIN = 5, RATION_BREAD = 10;

    private LeaderInteractionManager() {}

    public static void openMenu(ServerPlayer player, AbstractRecruitEntity leader) {
        // The leader's own display name heads the menu, followed by one button per request.
        MutableComponent menu = Component.m_237113_("[" + leader.m_7755_().getString() + "] What do you need? ")
                .m_130940_(ChatFormatting.GOLD);
        for (String cmd : new String[]{"food", "warlist", "orders", "hire", "rebel"}) {
            menu.m_7220_(button("[" + cmd + "]", "/village_leader " + cmd)).m_7220_(Component.m_237113_(" "));
        }
        player.m_213846_(menu);
    }

    public static void giveFood(ServerPlayer player) {
        // The faction is looked up from the player directly. Each successful request spends
        // RATION_GRAIN (5) grain and gives RATION_BREAD (10) bread, and the bread is made only
        // after the spend succeeds. If the spend fails, the reply shows the grain still held.
        VillageFaction faction = VillageFactionManager.getFactionForPlayer(player);
        if (faction == null) {
            reply(player, "You are not one of ours.");
        } else if (!VillageEquipmentStock.spend(player.m_284548_(), faction, "food_grain", RATION_GRAIN)) {
            reply(player, "Our granary is empty (" + VillageEquipmentStock.get(faction, "food_grain") + " grain).");
        } else {
            ItemStack bread = new ItemStack(Items.f_42406_, RATION_BREAD);
            if (!player.m_150109_().m_36054_(bread)) player.m_36176_(bread, false);
            reply(player, "Take this bread, and fight well.");
        }
    }

    /** Lists the factions we are not at war with, each with a [WAR] button. */
    public static void sendWarTargets(ServerPlayer player) {
        // A null viewerId means the player belongs to no faction.
        String own = VRQueries.viewerId(player);
        if (own == null) {
            reply(player, "You are not one of ours.");
            return;
        }
        MutableComponent list = Component.m_237113_("[Village Leader] We could march on: ").m_130940_(ChatFormatting.GOLD);
        int n = 0;
        for (RecruitsFaction f : FactionEvents.recruitsFactionManager.getFactions()) {
            String id = f.getStringID();
            // The player's own faction and factions already at war with it are skipped. Allies are
            // still listed, although requestWar refuses them.
            if (id.equals(own) || FactionEvents.recruitsDiplomacyManager.getRelation(own, id) == DiplomacyStatus.ENEMY) continue;
            list.m_7220_(Component.m_237113_(id + " ")).m_7220_(button("[WAR]", "/village_leader war " + id))
                    .m_7220_(Component.m_237113_(" "));
            n++;
        }
        // n counts the listed factions. With none, a single line is sent instead of the empty list
        // header.
        player.m_213846_(n == 0 ? Component.m_237113_("[Village Leader] There is no one left to march on.") : list);
    }

    /** War on {@code target}: the leader of a player faction declares it, a member asks him; an AI leader agrees. */
    public static void requestWar(ServerPlayer player, String target) {
        String own = VRQueries.viewerId(player);
        RecruitsFaction ownFaction = own == null ? null : FactionEvents.recruitsFactionManager.getFactionByStringID(own);
        if (ownFaction == null) {
            reply(player, "You are not one of ours.");
            return;
        }
        // The target must be another existing faction; its id is checked before any relation is
        // read.
        if (target.equals(own) || FactionEvents.recruitsFactionManager.getFactionByStringID(target) == null) {
            reply(player, "There is no faction " + target + " to march on.");
            return;
        }
        DiplomacyStatus relation = FactionEvents.recruitsDiplomacyManager.getRelation(own, target);
        if (relation == DiplomacyStatus.ENEMY) {
            reply(player, "We are already at war with " + target + ".");
        } else if (relation == DiplomacyStatus.ALLY) {
            reply(player, "We do not break faith with our allies.");
        } else if (VRQueries.isTeamLeader(player) || VillageFactionManager.FAKE_OWNER.equals(ownFaction.getTeamLeaderUUID())) {
            declareWar(player.m_284548_(), own, target);
        } else {
            PlayerDiplomacyConsent.ask(player, own, ownFaction.getTeamLeaderUUID(), target);
        }
    }

    /** Both factions become enemies, and the world hears of it. */
    static void declareWar(ServerLevel level, String faction, String target) {
        // Relations are set in both directions, from the faction to the target and back, so each
        // side reads the other as ENEMY. The announcement is then broadcast to all players.
        FactionEvents.recruitsDiplomacyManager.setRelation(faction, target, DiplomacyStatus.ENEMY, level);
        FactionEvents.recruitsDiplomacyManager.setRelation(target, faction, DiplomacyStatus.ENEMY, level);
        level.m_7654_().m_6846_().m_240416_(Component.m_237113_("[Village] " + faction + " has declared war on " + target + "!")
                .m_130940_(ChatFormatting.RED), false);
    }

    public static void openOrders(ServerPlayer player) {
        PlayerVillageResolver.Target village = ownVillage(player);
        // ownVillage has already told the player why nothing happens.
        if (village == null) return;
        ServerLevel level = player.m_284548_();
        boolean attack = PlayerAutoOrders.isAttackEnabled(level, village.center());
        boolean expand = PlayerAutoOrders.isExpandEnabled(level, village.center());
        // Each button sends the negation of the current setting, so clicking it toggles that
        // order.
        player.m_213846_(Component.m_237113_("[Village Leader] Orders for the village at " + village.center().m_123341_() + " "
                        + village.center().m_123343_() + ": ").m_130940_(ChatFormatting.GOLD)
                .m_7220_(button("[auto-attack " + (attack ? "ON" : "OFF") + "]", "/village_leader autoattack " + !attack))
                .m_7220_(Component.m_237113_(" "))
                .m_7220_(button("[auto-expand " + (expand ? "ON" : "OFF") + "]", "/village_leader autoexpand " + !expand)));
    }

    public static void setAutoAttack(ServerPlayer player, boolean on) {
        PlayerVillageResolver.Target village = ownVillage(player);
        if (village == null) return;
        PlayerAutoOrders.setAttack(player.m_284548_(), village.center(), on);
        // The flag comes from the command argument, and the reply names the new state.
        reply(player, "This village will " + (on ? "now" : "no longer") + " attack our enemies on its own.");
    }

    public static void setAutoExpand(ServerPlayer player, boolean on) {
        PlayerVillageResolver.Target village = ownVillage(player);
        if (village == null) return;
        PlayerAutoOrders.setExpand(player.m_284548_(), village.center(), on);
        reply(player, "This village will " + (on ? "now" : "no longer") + " expand on its own.");
    }

    /** The player's own village he stands in or near, when he leads the faction; else he is told why not. */
    private static PlayerVillageResolver.Target ownVillage(ServerPlayer player) {
        PlayerVillageResolver.Target village = PlayerVillageResolver.resolve(player.m_284548_(), player);
        // The check on the player's own village comes before the leader check, so a non-leader
        // standing elsewhere is told about the village first.
        if (village == null || !village.factionId().equals(VRQueries.viewerId(player))) {
            reply(player, "Stand in one of your own villages.");
            return null;
        }
        if (!VRQueries.isTeamLeader(player)) {
            reply(player, "Only your faction's leader gives orders.");
            return null;
        }
        return village;
    }

    static MutableComponent button(String label, String command) {
        // The label is coloured aqua and carries a RUN_COMMAND click event, so clicking it runs
        // the command as the player.
        return Component.m_237113_(label).m_130948_(Style.f_131099_.m_131140_(ChatFormatting.AQUA)
                .m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, command)));
    }

    static void reply(ServerPlayer player, String text) {
        // Every leader reply is a yellow line prefixed "[Village Leader]".
        player.m_213846_(Component.m_237113_("[Village Leader] " + text).m_130940_(ChatFormatting.YELLOW));
    }
}
