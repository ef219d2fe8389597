package com.example.villagerecruits.npcgroups;

import com.example.villagerecruits.claim.VillageClaimIntegration;
import com.example.villagerecruits.data.VillageFactionSaveData;
import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;
import com.talhanation.recruits.entities.AbstractRecruitEntity;
import com.talhanation.workers.entities.AbstractWorkerEntity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The NPCs of each village centre (villagers and recruits) as one group with a leader, kept per
 * level. A recruit that appears in a village without an owner joins it: it joins the faction's
 * team and records the village in its persistent data ({@code VillageFactionID}); a worker is also
 * owned by {@link VillageFactionManager#FAKE_OWNER}.
 */
@Mod.EventBusSubscriber(modid = "village_recruits")
public final class VillageNPCGroupManager {

    /** Persistent-data flag of a village leader. */
    public static final String LEADER_KEY = "VillageLeader";
    private static final ResourceLocation LEADER_TYPE = ResourceLocation.fromNamespaceAndPath("recruits", "recruit");

    public static final class NPCGroup {
        public String groupID;
        public BlockPos patrolCenter;
        public final Set<UUID> members = new LinkedHashSet<>();
        public UUID leader;
        public boolean isAttackGroup;
        /**
         * Only the id, centre, attack flag, leader and members are saved (see Data). The combat
         * fields start empty after a load.
         */
        public LivingEntity sharedTarget;
        public UUID targetFinder;
        public boolean inCombat;
        public String attackerFactionID;
        public String defenderFactionID;

        NPCGroup(String groupID, BlockPos patrolCenter) {
            this.groupID = groupID;
            this.patrolCenter = patrolCenter;
        }

        /** Faction id the group belongs to ({@code <faction>_center_<x>_<y>_<z>}). */
        public String factionId() {
            // The part before the first "_center_". Example: "village_10_-4_center_10_64_-4" gives
            // "village_10_-4".
            return groupID.split("_center_")[0];
        }
    }

    private VillageNPCGroupManager() {}

    public static String groupId(String factionId, BlockPos center) {
        // Unlike a faction id, this includes the y coordinate.
        return factionId + "_center_" + center.m_123341_() + "_" + center.m_123342_() + "_" + center.m_123343_();
    }

    // ── Lookup ──────────────────────────────────────────────────────────────

    /** The live map of this level's groups, by group id. */
    public static Map<String, NPCGroup> getAllGroups(ServerLevel level) {
        return Data.get(level).groups;
    }

    /** The faction's village group whose centre is nearest to {@code pos} within {@code radius}. */
    public static NPCGroup findVillageGroupNear(ServerLevel level, String factionId, BlockPos pos, double radius) {
        NPCGroup best = null;
        double bestDist = radius * radius;
        for (NPCGroup g : getAllGroups(level).values()) {
            if (g.isAttackGroup || g.patrolCenter == null || !g.factionId().equals(factionId)) continue;
            double d = g.patrolCenter.m_123331_(pos);
            if (d <= bestDist) {
                bestDist = d;
                best = g;
            }
        }
        return best;
    }

    public static NPCGroup getGroupForRecruit(ServerLevel level, UUID id) {
        for (NPCGroup g : getAllGroups(level).values()) if (g.members.contains(id)) return g;
        return null;
    }

    // ── Leaders and counts ──────────────────────────────────────────────────

    /**
     * Drops members known to be gone (dead, or missing while their centre is loaded) and returns
     * how many remain.
     */
    public static int pruneAndCountMembers(ServerLevel level, NPCGroup group) {
        if (group == null) return 0;
        // A member that is not found counts as gone only while its centre is loaded. With the
        // centre unloaded it may just be in an unloaded chunk, so it is kept.
        boolean centerLoaded = group.patrolCenter != null && level.m_143340_(group.patrolCenter);
        group.members.removeIf(id -> {
            Entity e = level.m_8791_(id);
            return e == null ? centerLoaded : !e.m_6084_();
        });
        // A leader pruned above stops being leader.
        if (group.leader != null && !group.members.contains(group.leader)) group.leader = null;
        Data.get(level).m_77762_();
        return group.members.size();
    }

    /** Makes the first living recruit of the group its leader when it has none. */
    public static void ensureLeader(ServerLevel level, NPCGroup group) {
        // Nothing changes while the current leader is still a member.
        if (group == null || (group.leader != null && group.members.contains(group.leader))) return;
        group.leader = null;
        for (UUID id : group.members) {
            // Workers never lead, and only a loaded, living member can be picked, in member order.
            if (level.m_8791_(id) instanceof AbstractRecruitEntity r && r.m_6084_() && !(r instanceof AbstractWorkerEntity)) {
                group.leader = id;
                r.getPersistentData().m_128379_(LEADER_KEY, true);
                Data.get(level).m_77762_();
                return;
            }
        }
    }

    public static boolean isLeader(ServerLevel level, AbstractRecruitEntity recruit) {
        return isVillageLeader(level, recruit.m_20148_());
    }

    public static boolean isVillageLeader(ServerLevel level, UUID id) {
        for (NPCGroup g : getAllGroups(level).values()) if (!g.isAttackGroup && id.equals(g.leader)) return true;
        return false;
    }

    /** Workers and village leaders are recruits that do not fight as soldiers. */
    public static boolean isNonSoldierRecruit(AbstractRecruitEntity recruit) {
        return recruit instanceof AbstractWorkerEntity || recruit.getPersistentData().m_128471_(LEADER_KEY);
    }

    // ── Membership ──────────────────────────────────────────────────────────

    /** The village group of a new faction centre, with the villagers around it and a leader recruit. */
    public static NPCGroup createVillageGroup(ServerLevel level, VillageFaction faction, BlockPos center) {
        NPCGroup group = getAllGroups(level).computeIfAbsent(groupId(faction.id, center), id -> new NPCGroup(id, center));
        for (Villager v : level.m_45976_(Villager.class, around(center))) enlist(level, group, v);
        // A new leader is spawned on every call, even when the group already exists; group.leader
        // is then replaced.
        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(LEADER_TYPE);
        if (type != null && type.m_20615_(level) instanceof AbstractRecruitEntity leader) {
            leader.m_7678_(center.m_123341_() + 0.5, center.m_123342_() + 1, center.m_123343_() + 0.5, 0f, 0f);
            // join runs before the entity is added, so VillageFactionID is already set when
            // EntityJoinLevelEvent fires. onEntityJoin then leaves this leader alone.
            join(level, faction, group, leader);
            // A failing initSpawn is ignored; the leader is still added to the level.
            try { leader.initSpawn(); } catch (Throwable ignored) { }
            level.m_7967_(leader);
            group.leader = leader.m_20148_();
            leader.getPersistentData().m_128379_(LEADER_KEY, true);
        }
        Data.get(level).m_77762_();
        return group;
    }

    /** Puts a recruit in a village: owner, team, faction roster, group and persistent faction id. */
    public static void join(ServerLevel level, VillageFaction faction, NPCGroup group, AbstractRecruitEntity recruit) {
        if (recruit instanceof AbstractWorkerEntity) { // workers serve the village owner; soldiers stay unowned (evolution and defence skip owned recruits)
            recruit.setOwnerUUID(Optional.of(VillageFactionManager.FAKE_OWNER));
            recruit.setIsOwned(true);
        }
        recruit.getPersistentData().m_128359_("VillageFactionID", faction.id);
        PlayerTeam team = level.m_6188_().m_83489_(faction.id);
        if (team != null) level.m_6188_().m_6546_(recruit.m_20148_().toString(), team);
        // The roster is shared with onLivingDeath, so it is changed under the faction lock.
        synchronized (VillageFactionManager.FACTION_LOCK) {
            faction.recruits.add(recruit.m_20148_());
        }
        group.members.add(recruit.m_20148_());
        Data.get(level).m_77762_();
        VillageFactionSaveData.get(level).m_77762_();
    }

    /** Ownerless recruits that appear inside a village's claim join that village. */
    @SubscribeEvent
    public static void onEntityJoin(EntityJoinLevelEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level) || !(event.getEntity() instanceof AbstractRecruitEntity recruit)) return;
        // Owned recruits, and recruits already placed in a village, are left alone.
        if (recruit.getOwnerUUID() != null || !recruit.getPersistentData().m_128461_("VillageFactionID").isEmpty()) return;
        BlockPos pos = recruit.m_20183_();
        VillageFaction faction = VillageFactionManager.getFaction(VillageClaimIntegration.getFactionIdAt(level, pos));
        // Only AI village claims take in recruits.
        if (faction == null || !faction.id.startsWith("village_")) return;
        BlockPos center = VillageClaimIntegration.getClaimCenterAt(level, pos);
        NPCGroup group = getAllGroups(level).computeIfAbsent(groupId(faction.id, center), id -> new NPCGroup(id, center));
        join(level, faction, group, recruit);
    }

    /** Villagers living around a loaded village centre are counted in its group, and members gone from it are dropped. */
    public static void enlistVillagers(ServerLevel level) {
        for (NPCGroup g : new ArrayList<>(getAllGroups(level).values())) {
            // Only loaded centres are pruned and filled, because pruneAndCountMembers treats an
            // unfound member of a loaded centre as gone.
            if (g.isAttackGroup || g.patrolCenter == null || !level.m_143340_(g.patrolCenter)) continue;
            pruneAndCountMembers(level, g);
            for (Villager v : level.m_45976_(Villager.class, around(g.patrolCenter))) {
                if (v.m_6084_() && enlist(level, g, v)) Data.get(level).m_77762_();
            }
        }
    }

    /** A villager is in one village group, on the team of that group's faction: it leaves its old one once out of its reach. */
    private static boolean enlist(ServerLevel level, NPCGroup group, Villager v) {
        double reach = VillageFactionManager.VILLAGE_RADIUS * VillageFactionManager.VILLAGE_RADIUS;
        for (NPCGroup o : getAllGroups(level).values()) {
            if (o == group || !o.members.contains(v.m_20148_())) continue;
            // A villager still within VILLAGE_RADIUS of its old group's centre stays there and is
            // not added to this group. Out of that reach, it leaves every other group.
            if (!group.members.contains(v.m_20148_()) && o.patrolCenter != null && o.patrolCenter.m_123331_(v.m_20183_()) <= reach) return false;
            o.members.remove(v.m_20148_());
        }
        PlayerTeam team = level.m_6188_().m_83489_(group.factionId());
        // The team is changed only when it differs.
        if (team != null && team != v.m_5647_()) level.m_6188_().m_6546_(v.m_6302_(), team);
        // True only when the villager was not already a member.
        return group.members.add(v.m_20148_());
    }

    /** A centre taken over gets a leader as a new centre does, unless its group still has a living one. */
    public static void ensureCenterLeader(ServerLevel level, VillageFaction faction, BlockPos center) {
        NPCGroup g = getAllGroups(level).get(groupId(faction.id, center));
        // A leader that is not loaded counts as missing too. createVillageGroup then re-enlists
        // villagers and spawns a new leader.
        if (g == null || g.leader == null || !(level.m_8791_(g.leader) instanceof LivingEntity l) || !l.m_6084_()) createVillageGroup(level, faction, center);
    }

    /** A dead recruit leaves its faction's roster. */
    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof AbstractRecruitEntity r) || !(r.m_9236_() instanceof ServerLevel level)) return;
        synchronized (VillageFactionManager.FACTION_LOCK) {
            // Removed from every faction's roster, not only the one it joined.
            for (VillageFaction f : VillageFactionManager.getAllFactions()) f.recruits.remove(r.m_20148_());
        }
        VillageFactionSaveData.get(level).m_77762_();
    }

    /** Removes a member from the faction's groups (of one centre when {@code center} is given). */
    public static void removeMember(ServerLevel level, String factionId, BlockPos center, UUID id) {
        for (NPCGroup g : getAllGroups(level).values()) {
            // A null centre matches every group of the faction.
            if (!g.factionId().equals(factionId) || (center != null && !center.equals(g.patrolCenter))) continue;
            g.members.remove(id);
            if (id.equals(g.leader)) g.leader = null;
        }
        Data.get(level).m_77762_();
    }

    public static void removeFromAllGroups(ServerLevel level, UUID id) {
        for (NPCGroup g : getAllGroups(level).values()) {
            g.members.remove(id);
            if (id.equals(g.leader)) g.leader = null;
        }
        Data.get(level).m_77762_();
    }

    /**
     * The leader and the chosen members leave their village for a new faction: they get its
     * team and roster, form its group at {@code staging} under that leader, and head there.
     */
    public static void defectMembers(ServerLevel level, String parentId, String newId, NPCGroup from,
                                     UUID leader, List<UUID> members, BlockPos staging) {
        VillageFaction parent = VillageFactionManager.getFaction(parentId);
        VillageFaction rebel = VillageFactionManager.getOrCreate(newId); // a player's new faction has no record yet
        if (rebel == null) return;
        NPCGroup group = getAllGroups(level).computeIfAbsent(groupId(newId, staging), id -> new NPCGroup(id, staging));
        List<UUID> all = new ArrayList<>(members);
        // The leader goes first, ahead of the chosen members.
        if (leader != null && !all.contains(leader)) all.add(0, leader);
        for (UUID id : all) {
            if (from != null) from.members.remove(id);
            if (parent != null) parent.recruits.remove(id);
            // Unloaded members still enter the new group and roster, but get no team, persistent
            // faction id or move order.
            if (level.m_8791_(id) instanceof AbstractRecruitEntity r) {
                join(level, rebel, group, r);
                // Walks to the middle of the staging block at speed 1.0.
                r.m_21573_().m_26519_(staging.m_123341_() + 0.5, staging.m_123342_(), staging.m_123343_() + 0.5, 1.0);
            } else {
                group.members.add(id);
                rebel.recruits.add(id);
            }
        }
        // The old group loses its leader only when it was this one.
        if (from != null && leader != null && leader.equals(from.leader)) from.leader = null;
        group.leader = leader;
        Data.get(level).m_77762_();
    }

    /** The group of one centre passes to another faction, with its recruits' allegiance. */
    public static void transferCenterGroup(ServerLevel level, String oldId, String newId, BlockPos center) {
        // The old faction's group nearest the centre within 64 blocks (squared 4096) is the one
        // that passes.
        NPCGroup g = findVillageGroupNear(level, oldId, center, 64.0);
        VillageFaction target = VillageFactionManager.getFaction(newId);
        if (g == null || target == null) return;
        Map<String, NPCGroup> groups = getAllGroups(level);
        // Re-keyed under the new faction's id, which moves it to the end of the map order.
        groups.remove(g.groupID);
        g.groupID = groupId(newId, g.patrolCenter);
        groups.put(g.groupID, g);
        for (UUID id : new ArrayList<>(g.members)) {
            // Members that are not loaded keep their place without a team change.
            if (level.m_8791_(id) instanceof AbstractRecruitEntity r) join(level, target, g, r);
            else if (level.m_8791_(id) instanceof Villager v) enlist(level, g, v);
        }
        Data.get(level).m_77762_();
    }

    private static AABB around(BlockPos center) {
        // The one-block box grown by 48 sideways and 24 up and down: 97 × 49 × 97 blocks.
        return new AABB(center).m_82377_(VillageFactionManager.VILLAGE_RADIUS, 24, VillageFactionManager.VILLAGE_RADIUS);
    }

    /** The groups of one level, saved as "villagerecruits_npc_groups". */
    static final class Data extends SavedData {
        final Map<String, NPCGroup> groups = new LinkedHashMap<>();

        static Data get(ServerLevel level) {
            // One instance per level, stored under "villagerecruits_npc_groups".
            return level.m_8895_().m_164861_(Data::load, Data::new, "villagerecruits_npc_groups");
        }

        static Data load(CompoundTag tag) {
            Data data = new Data();
            ListTag list = tag.m_128437_("Groups", Tag.TAG_COMPOUND);
            for (int i = 0; i < list.size(); i++) {
                CompoundTag t = list.m_128728_(i);
                // The centre is read only when X was saved. Y and Z are always written with it.
                BlockPos c = t.m_128441_("X") ? new BlockPos(t.m_128451_("X"), t.m_128451_("Y"), t.m_128451_("Z")) : null;
                NPCGroup g = new NPCGroup(t.m_128461_("ID"), c);
                g.isAttackGroup = t.m_128471_("Attack");
                if (t.m_128403_("Leader")) g.leader = t.m_128342_("Leader");
                ListTag m = t.m_128437_("Members", Tag.TAG_STRING);
                // Members are saved as UUID strings and parsed back here.
                for (int j = 0; j < m.size(); j++) g.members.add(UUID.fromString(m.m_128778_(j)));
                data.groups.put(g.groupID, g);
            }
            return data;
        }

        @Override
        public CompoundTag m_7176_(CompoundTag tag) {
            ListTag list = new ListTag();
            for (NPCGroup g : groups.values()) {
                CompoundTag t = new CompoundTag();
                t.m_128359_("ID", g.groupID);
                if (g.patrolCenter != null) {
                    t.m_128405_("X", g.patrolCenter.m_123341_());
                    t.m_128405_("Y", g.patrolCenter.m_123342_());
                    t.m_128405_("Z", g.patrolCenter.m_123343_());
                }
                t.m_128379_("Attack", g.isAttackGroup);
                if (g.leader != null) t.m_128362_("Leader", g.leader);
                ListTag m = new ListTag();
                for (UUID id : g.members) m.add(StringTag.m_129297_(id.toString()));
                t.m_128365_("Members", m);
                list.add(t);
            }
            tag.m_128365_("Groups", list);
            return tag;
        }
    }
}
