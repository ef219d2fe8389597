package com.example.villagerecruits.expansion;

import com.example.villagerecruits.claim.VillageClaimIntegration;
import com.example.villagerecruits.config.VRConfig;
import com.example.villagerecruits.data.VillageCenterOwnershipData;
import com.example.villagerecruits.data.VillageFactionSaveData;
import com.example.villagerecruits.faction.PlayerAutoOrders;
import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;
import com.example.villagerecruits.npcgroups.TroopMovementManager;
import com.example.villagerecruits.npcgroups.VillageNPCGroupManager;
import com.example.villagerecruits.structures.VillageTowerBuilder;
import com.example.villagerecruits.structures.cityplan.CityPlanManager;
import com.example.villagerecruits.structures.cityplan.CityRoadPlanner;
import com.example.villagerecruits.util.VRSpawn;
import com.example.villagerecruits.world.VillageChunkLoader;
import com.mojang.logging.LogUtils;
import com.talhanation.recruits.entities.AbstractRecruitEntity;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.slf4j.Logger;

/**
 * A faction founds a new centre: its claim, its place among the faction's centres, its NPC group with a
 * leader, its roads and city plan, and settlers ({@code VR_Settler}) marching from the centre that expands
 * (the nearest one to a spot chosen on the map).
 * A spot nearer than {@code EXPANSION_MIN_DISTANCE} to any centre is refused. AI factions (and player
 * villages with auto-expand on) pay {@link #EXPANSION_COST} from their expansion fund and found the centre
 * once their settlers' journey ({@link #JOURNEY_TICKS}) is over.
 */
@Mod.EventBusSubscriber(modid = "village_recruits")
public final class VillageExpansionManager {

    /** Expansion points a new centre costs. */
    public static final int EXPANSION_COST = 1000;
    /** Ticks between two looks at the factions' expansion funds. */
    static final int CHECK_INTERVAL = 6000;
    /** Ticks from choosing a spot to founding it, on a delayed expansion. */
    static final long JOURNEY_TICKS = 1200L;
    /** Soldiers that go with a faction's own expansion. */
    static final int SETTLERS = 3;
    /** Ticks the new centre's chunk is kept loaded. */
    static final long HOLD_TICKS = 2400L;

    /** Settlers leave {@code from} for {@code spot}; the centre is founded at tick {@code due}. */
    private record Plan(BlockPos from, BlockPos spot, int settlers, long due, Consumer<String> feedback) {}

    /** Faction id → its planned expansion. */
    private static final Map<String, Plan> PLANNED = new LinkedHashMap<>();
    /** Factions whose planned expansion was paid from their fund: the points come back if the centre is refused. */
    private static final Set<String> PAID = new HashSet<>();

    private static final Logger LOGGER = LogUtils.getLogger();

    private VillageExpansionManager() {}

    /** A player faction's leader founds a village at the spot chosen on the map, sending {@code amount} settlers. */
    public static void expandToSpot(ServerLevel level, VillageFaction faction, BlockPos spot, int amount, Consumer<String> feedback) {
        String refusal = refusal(level, spot);
        if (refusal != null) {
            feedback.accept(refusal);
        } else if (faction.expansionPoints < EXPANSION_COST) {
            feedback.accept("The expansion fund holds " + faction.expansionPoints + " of the " + EXPANSION_COST + " a village costs.");
        } else if (found(level, faction, new Plan(VillageFactionManager.getNearestCenterOfFaction(level, faction, spot), spot, amount, 0, feedback))) {
            faction.expansionPoints -= EXPANSION_COST;
            VillageFactionSaveData.get(level).m_77762_();
        }
    }

    /** The faction expands at once, or founds the centre after its settlers' journey; no cost. */
    public static boolean forceExpansionForFaction(ServerLevel level, VillageFaction faction, boolean immediate, Consumer<String> feedback) {
        Plan plan = plan(level, faction, immediate ? 0 : level.m_46467_() + JOURNEY_TICKS, feedback);
        if (plan == null) {
            feedback.accept("No free spot " + VRConfig.COMMON.EXPANSION_MIN_DISTANCE.get() + "+ blocks from every centre around " + faction.id + ".");
            return false;
        }
        if (immediate) return found(level, faction, plan);
        PLANNED.put(faction.id, plan);
        feedback.accept(faction.id + " will found a centre at " + plan.spot().m_123344_() + " in " + JOURNEY_TICKS / 20 + "s.");
        return true;
    }

    /** Why a new centre cannot go at {@code spot}, or null. */
    static String refusal(ServerLevel level, BlockPos spot) {
        int min = VRConfig.COMMON.EXPANSION_MIN_DISTANCE.get();
        for (BlockPos c : VillageCenterOwnershipData.get(level).getAll().keySet()) {
            if (c.m_123331_(spot) < (double) min * min) {
                return "Too close to the centre at " + c.m_123344_() + " (" + (int) Math.sqrt(c.m_123331_(spot)) + " of " + min + " blocks).";
            }
        }
        return VillageClaimIntegration.getFactionIdAt(level, spot) != null ? "That land is already claimed." : null;
    }

    /** An expansion to a free spot a little beyond the minimum distance from one of the faction's centres that may expand, or null. */
    static Plan plan(ServerLevel level, VillageFaction faction, long due, Consumer<String> feedback) {
        double r = VRConfig.COMMON.EXPANSION_MIN_DISTANCE.get() + 16;
        double start = level.f_46441_.m_188500_() * Math.PI * 2;
        for (BlockPos from : VillageFactionManager.getAllCentersOfFaction(faction)) {
            if (from == null || !PlayerAutoOrders.allowsAutoExpand(level, faction.id, from)) continue;
            for (int i = 0; i < 16; i++) {
                BlockPos spot = VRSpawn.deploySpotAround(level, from, r, start + i * Math.PI / 8);
                if (refusal(level, spot) == null) return new Plan(from, spot, SETTLERS, due, feedback);
            }
        }
        return null;
    }

    /** Founds the centre: claim, centre list, NPC group, roads and plan, chunk hold, settlers. */
    static boolean found(ServerLevel level, VillageFaction faction, Plan plan) {
        BlockPos spot = plan.spot(), from = plan.from();
        String refusal = refusal(level, spot);
        if (refusal != null || !VillageClaimIntegration.createVillageClaimAt(level, faction, spot)) {
            plan.feedback().accept(refusal != null ? refusal : "That land is already claimed.");
            return false;
        }
        synchronized (VillageFactionManager.FACTION_LOCK) {
            if (faction.center == null) faction.center = spot;
            else faction.additionalCenters.add(spot);
        }
        VillageNPCGroupManager.NPCGroup group = VillageNPCGroupManager.createVillageGroup(level, faction, spot);
        VillageTowerBuilder.build(level, spot);
        if (VillageFactionManager.autoBuildsCity(faction)) {
            CityRoadPlanner.layStandaloneCross(level, spot, faction.id);
            CityPlanManager.ensurePlan(level, faction, spot);
        }
        VillageChunkLoader.hold(level, spot, HOLD_TICKS, "expansion of " + faction.id);
        int sent = from == null ? 0 : TroopMovementManager.moveTroops(level, faction.id, from, spot, plan.settlers(),
                VRConfig.COMMON.TROOP_MOVE_MIN_GARRISON.get());
        for (UUID id : group.members) {
            if (!id.equals(group.leader) && level.m_8791_(id) instanceof AbstractRecruitEntity r) r.getPersistentData().m_128379_("VR_Settler", true);
        }
        VillageFactionSaveData.get(level).m_77762_();
        plan.feedback().accept(faction.id + " founded a new centre at " + spot.m_123344_() + " with " + sent + " settler(s).");
        return true;
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        ServerLevel level = event.getServer().m_129783_();
        long now = level.m_46467_();
        PLANNED.entrySet().removeIf(e -> {
            if (e.getValue().due() > now) return false;
            VillageFaction f = VillageFactionManager.getFaction(e.getKey());
            if (f != null && !found(level, f, e.getValue()) && PAID.contains(f.id)) {
                f.expansionPoints += EXPANSION_COST;
                VillageFactionSaveData.get(level).m_77762_();
            }
            PAID.remove(e.getKey());
            return true;
        });
        int t = event.getServer().m_129921_();
        if (t % 100 == 0) settle(level);
        if (t % CHECK_INTERVAL != 0) return;
        for (VillageFaction f : VillageFactionManager.getAllFactions()) {
            if (f.id.startsWith("village_rebel_") || f.expansionPoints < EXPANSION_COST || PLANNED.containsKey(f.id)) continue;
            Plan plan = plan(level, f, now + JOURNEY_TICKS, LOGGER::info);
            if (plan == null) continue;
            f.expansionPoints -= EXPANSION_COST;
            VillageFactionSaveData.get(level).m_77762_();
            PLANNED.put(f.id, plan);
            PAID.add(f.id);
        }
    }

    /** Settlers within reach of their new centre settle there; the others keep marching. */
    static void settle(ServerLevel level) {
        for (Entity e : level.m_8583_()) {
            if (!(e instanceof AbstractRecruitEntity r) || !r.getPersistentData().m_128471_("VR_Settler")) continue;
            VillageNPCGroupManager.NPCGroup g = VillageNPCGroupManager.getGroupForRecruit(level, r.m_20148_());
            BlockPos home = g == null ? null : g.patrolCenter;
            if (home == null || home.m_123331_(r.m_20183_()) < 16 * 16) r.getPersistentData().m_128473_("VR_Settler");
            else r.m_21573_().m_26519_(home.m_123341_() + 0.5, home.m_123342_(), home.m_123343_() + 0.5, 1.0);
        }
    }
}
