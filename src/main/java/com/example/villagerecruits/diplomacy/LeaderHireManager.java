/*
 * Hires soldiers from a village garrison to a player in three chat steps. openHireMenu counts the
 * spare soldiers by kind and shows one button per kind, each running "/village_leader hire
 * <kind>". openGroupSelection then lists the player's Recruits groups, each button adding the
 * group's UUID to that command. hire resolves the group and takes one spare of the kind. Spares
 * are recomputed on every call, so the counts shown in a menu may have changed by the time the
 * player clicks.
 */
package com.example.villagerecruits.diplomacy;

import com.example.villagerecruits.config.VRConfig;
import com.example.villagerecruits.faction.PlayerVillageResolver;
import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;
import com.example.villagerecruits.network.VRQueries;
import com.example.villagerecruits.npcgroups.VillageNPCGroupManager;
import com.talhanation.recruits.entities.AbstractRecruitEntity;
import com.talhanation.recruits.world.RecruitsGroup;
import com.talhanation.recruits.world.RecruitsGroupsSaveData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * A faction's player takes soldiers of the village he stands in into one of his Recruits groups: the leader
 * shows the kinds he can spare (the garrison keeps its minimum), then the player's groups, then hands one over.
 */
public final class LeaderHireManager {

    private LeaderHireManager() {}

    public static void openHireMenu(ServerPlayer player) {
        Map<String, Integer> kinds = new TreeMap<>();
        // A TreeMap sorts the kinds, so the buttons appear in alphabetical order. For example,
        // spares of kinds b, a, a give "[a x2] [b x1]".
        for (AbstractRecruitEntity r : spares(player)) kinds.merge(kindOf(r), 1, Integer::sum);
        if (kinds.isEmpty()) {
            LeaderInteractionManager.reply(player, "We have no soldiers to spare.");
            return;
        }
        MutableComponent menu = Component.m_237113_("[Village Leader] Soldiers I can spare: ").m_130940_(ChatFormatting.GOLD);
        kinds.forEach((kind, n) -> menu.m_7220_(LeaderInteractionManager.button("[" + kind + " x" + n + "]",
                "/village_leader hire " + kind)).m_7220_(Component.m_237113_(" ")));
        player.m_213846_(menu);
    }

    public static void openGroupSelection(ServerPlayer player, String type) {
        // The kind is not checked here; hire checks it against the spares when the final command
        // arrives.
        List<RecruitsGroup> groups = groupsOf(player);
        if (groups.isEmpty()) {
            LeaderInteractionManager.reply(player, "You have no group to lead them in.");
            return;
        }
        MutableComponent menu = Component.m_237113_("[Village Leader] Which group takes the " + type + "? ")
                .m_130940_(ChatFormatting.GOLD);
        for (RecruitsGroup g : groups) {
            menu.m_7220_(LeaderInteractionManager.button("[" + g.getName() + "]",
                    "/village_leader hire " + type + " " + g.getUUID())).m_7220_(Component.m_237113_(" "));
        }
        player.m_213846_(menu);
    }

    /** One spare soldier of that kind leaves the garrison for the player's group (named, or by its UUID). */
    public static void hire(ServerPlayer player, String type, String group) {
        // Matches either a group's UUID string, which the buttons send, or its name typed by hand.
        // When names repeat, the first group found wins.
        RecruitsGroup target = groupsOf(player).stream()
                .filter(g -> g.getUUID().toString().equals(group) || group.equals(g.getName())).findFirst().orElse(null);
        if (target == null) {
            LeaderInteractionManager.reply(player, "You lead no group " + group + ".");
            return;
        }
        // Takes the first spare of the requested kind. spares always withholds the last soldiers
        // of the list for the garrison, so those are never hired.
        AbstractRecruitEntity soldier = spares(player).stream().filter(r -> kindOf(r).equals(type)).findFirst().orElse(null);
        if (soldier == null) {
            LeaderInteractionManager.reply(player, "I have no " + type + " to spare.");
            return;
        }
        ServerLevel level = player.m_284548_();
        String factionId = VRQueries.viewerId(player);
        // The soldier is detached from the village before ownership changes. It is removed from
        // the village NPC group and from the faction's recruits set, and its VillageFactionID tag
        // is cleared, so later spares counts no longer see it.
        VillageNPCGroupManager.removeMember(level, factionId, null, soldier.m_20148_());
        VillageFaction faction = VillageFactionManager.getFaction(factionId);
        // The recruits set is changed under FACTION_LOCK, the lock other writers of faction data
        // share.
        if (faction != null) synchronized (VillageFactionManager.FACTION_LOCK) { faction.recruits.remove(soldier.m_20148_()); }
        soldier.getPersistentData().m_128473_("VillageFactionID");
        soldier.setOwnerUUID(Optional.of(player.m_20148_()));
        soldier.setIsOwned(true);
        soldier.setGroupUUID(target.getUUID());
        soldier.setFollowState(1);
        LeaderInteractionManager.reply(player, "A " + type + " joins your group " + target.getName() + ".");
    }

    /** Loaded soldiers of the player's village beyond its minimum garrison. */
    private static List<AbstractRecruitEntity> spares(ServerPlayer player) {
        List<AbstractRecruitEntity> soldiers = new ArrayList<>();
        ServerLevel level = player.m_284548_();
        PlayerVillageResolver.Target village = PlayerVillageResolver.resolve(level, player);
        VillageFaction faction = village == null ? null : VillageFactionManager.getFaction(village.factionId());
        // Only a village of the player's own faction, as given by viewerId, can spare soldiers.
        // Standing anywhere else yields an empty list.
        if (faction == null || !faction.id.equals(VRQueries.viewerId(player))) return soldiers;
        // The village's NPC group is searched near the village centre with a distance of 64.0.
        // Without one, nothing is spare.
        VillageNPCGroupManager.NPCGroup g = VillageNPCGroupManager.findVillageGroupNear(level, faction.id, village.center(), 64.0);
        if (g == null) return soldiers;
        for (UUID id : g.members) {
            // A member counts only if it resolves to a loaded, living recruit that is listed in
            // the faction's recruits and is not a non-soldier recruit.
            if (level.m_8791_(id) instanceof AbstractRecruitEntity r && r.m_6084_() && faction.recruits.contains(id)
                    && !VillageNPCGroupManager.isNonSoldierRecruit(r)) soldiers.add(r);
        }
        int keep = VRConfig.COMMON.TROOP_MOVE_MIN_GARRISON.get();
        // The last keep soldiers stay as the garrison. For example, 7 soldiers with keep 3 give
        // subList(0, 4), the first four; 3 or fewer give an empty list.
        return soldiers.size() <= keep ? List.of() : soldiers.subList(0, soldiers.size() - keep);
    }

    private static List<RecruitsGroup> groupsOf(ServerPlayer player) {
        // A group belongs to the player when its player UUID equals his.
        return RecruitsGroupsSaveData.get(player.m_284548_()).getAllGroups().stream()
                .filter(g -> player.m_20148_().equals(g.getPlayerUUID())).toList();
    }

    private static String kindOf(AbstractRecruitEntity r) {
        // The kind is the path of the entity type's registry key, without its namespace. Types
        // from two namespaces with the same path therefore share a kind.
        return ForgeRegistries.ENTITY_TYPES.getKey(r.m_6095_()).m_135815_();
    }
}
