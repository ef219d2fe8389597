package com.example.villagerecruits.structures.production;

import com.example.villagerecruits.data.VillageProductionSaveData;
import com.example.villagerecruits.economy.materials.WorkerLootSalvage;
import com.example.villagerecruits.faction.VillageFactionManager;
import com.example.villagerecruits.structures.cityplan.CityPlan;
import com.example.villagerecruits.structures.cityplan.CityPlanManager;
import com.example.villagerecruits.structures.cityplan.Plot;
import com.example.villagerecruits.structures.workers.WorkerStructureProvider;
import com.example.villagerecruits.util.VRSpawn;
import com.talhanation.workers.entities.AbstractWorkerEntity;
import com.talhanation.workers.entities.MinerEntity;
import com.talhanation.workers.init.ModEntityTypes;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraftforge.event.ForgeEventFactory;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The village's production sites: every built production plot of a city plan, with the worker that runs
 * it. While a site is loaded its worker works for real (miners dig their shaft, farmers also carry bread
 * to hungry villagers); a dead worker is replaced after a while. What sites yield while nobody is near is
 * credited by the economy (VillageEconomySystem.creditOfflineProduction).
 */
@Mod.EventBusSubscriber(modid = "village_recruits")
public final class VillageProductionManager {
    private VillageProductionManager() {}

    /** Ticks between two passes over the sites. */
    public static final int PASS_TICKS = 20;
    /** Ticks before a dead worker is replaced. */
    public static final long WORKER_RESPAWN_TICKS = 1200L;

    /** Sites by anchor (the plot's anchor). */
    public static final Map<BlockPos, Site> SITES = new LinkedHashMap<>();

    public static final class Site {
        public String factionId;
        public BlockPos center, anchor;
        public ProductionSubtype subtype;
        public UUID workerId, areaId, storageId;
        public long workerDeadSince, lastLoadedTick;
        /** Clockwise turn of the structure (-1 = unknown). */
        public int rotationDeg = -1;
        public String structureKey;
        /** Chest offset from the anchor; empty when the structure has no chest. */
        public int[] chestRel;
    }

    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
        SITES.clear();
        FarmerBreadDelivery.reset();
        ProductionSiteGeometry.clearCache();
        VillageProductionSaveData.get(event.getServer().m_129783_());
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        ServerLevel level = event.getServer().m_129783_();
        long now = level.m_46467_();
        if (now % PASS_TICKS != 0) return;
        for (CityPlan plan : CityPlanManager.getAll().values())
            for (Plot p : plan.plots)
                if (p.built && p.anchor != null && !SITES.containsKey(p.anchor)) register(level, plan, p);
        for (Site s : SITES.values()) {
            if (!isSiteLoaded(level, s)) continue;
            s.lastLoadedTick = now;
            AbstractWorkerEntity w = worker(level, s, now);
            if (w == null) continue;
            if (w instanceof MinerEntity m && m.f_21345_.m_148105_().stream().noneMatch(g -> g.m_26015_() instanceof VRMinerShaftGoal))
                m.f_21345_.m_25352_(0, new VRMinerShaftGoal(m, s.anchor));
            FarmerBreadDelivery.serve(level, s, w, now);
        }
        WorkerLootSalvage.tick(level);
        VillageProductionSaveData.get(level).m_77762_();
    }

    /** A built plot whose structure is a production site becomes a site, turned toward its road. */
    private static void register(ServerLevel level, CityPlan plan, Plot p) {
        ProductionSubtype sub = ProductionSubtype.forStructureKey(p.structureKey);
        if (sub == null) return;
        Site s = new Site();
        s.factionId = plan.factionId;
        s.center = plan.center;
        s.anchor = p.anchor;
        s.subtype = sub;
        s.structureKey = p.structureKey;
        Direction road = Direction.SOUTH;
        if (p.roadConnect != null) {
            int dx = p.roadConnect.m_123341_() - p.anchor.m_123341_(), dz = p.roadConnect.m_123343_() - p.anchor.m_123343_();
            road = Math.abs(dx) >= Math.abs(dz) ? (dx > 0 ? Direction.EAST : Direction.WEST) : (dz > 0 ? Direction.SOUTH : Direction.NORTH);
        }
        s.rotationDeg = WorkerStructureProvider.rotationFor(level, p.anchor, p.structureKey, road);
        BlockPos chest = ProductionSiteGeometry.chestPos(level, p.anchor, p.structureKey, s.rotationDeg);
        s.chestRel = chest == null ? new int[0] : new int[] {chest.m_123341_() - p.anchor.m_123341_(),
                chest.m_123342_() - p.anchor.m_123342_(), chest.m_123343_() - p.anchor.m_123343_()};
        SITES.put(p.anchor, s);
    }

    /** The site's living worker; the first one comes at once, a dead one is replaced after WORKER_RESPAWN_TICKS. */
    private static AbstractWorkerEntity worker(ServerLevel level, Site s, long now) {
        if (s.workerId != null && level.m_8791_(s.workerId) instanceof AbstractWorkerEntity w && w.m_6084_()) return w;
        EntityType<? extends AbstractWorkerEntity> type = switch (s.subtype) {
            case MINE -> ModEntityTypes.MINER.get();
            case FARM -> ModEntityTypes.FARMER.get();
            case LUMBER -> ModEntityTypes.LUMBERJACK.get();
            case WOOL, COW -> ModEntityTypes.ANIMAL_FARMER.get();
            case FORGE -> null; // the forge smelts without a worker
        };
        if (type == null) return null;
        if (s.workerId != null) {
            if (s.workerDeadSince == 0) s.workerDeadSince = now;
            if (now - s.workerDeadSince < WORKER_RESPAWN_TICKS) return null;
        }
        AbstractWorkerEntity w = type.m_20615_(level);
        if (w == null) return null;
        BlockPos spot = VRSpawn.deploySpotAround(level, s.anchor, 3.0, level.f_46441_.m_188500_() * Math.PI * 2.0);
        w.m_7678_(spot.m_123341_() + 0.5, spot.m_123342_(), spot.m_123343_() + 0.5, 0f, 0f);
        ForgeEventFactory.onFinalizeSpawn(w, level, level.m_6436_(spot), MobSpawnType.MOB_SUMMONED, null, null);
        w.setOwnerUUID(Optional.of(VillageFactionManager.FAKE_OWNER));
        w.setIsOwned(true);
        w.m_21530_(); // never despawns
        w.setFollowState(6);
        PlayerTeam team = level.m_6188_().m_83489_(s.factionId);
        if (team != null) level.m_6188_().m_6546_(w.m_6302_(), team);
        level.m_7967_(w);
        s.workerId = w.m_20148_();
        s.workerDeadSince = 0;
        return w;
    }

    public static boolean hasSiteOfSubtype(String factionId, ProductionSubtype subtype) {
        for (Site s : SITES.values()) if (s.subtype == subtype && s.factionId.equals(factionId)) return true;
        return false;
    }

    public static List<Site> sitesOf(String factionId) {
        List<Site> out = new ArrayList<>();
        for (Site s : SITES.values()) if (s.factionId.equals(factionId)) out.add(s);
        return out;
    }

    /** The site's worker is ticking: it works for real. */
    public static boolean isSiteLoaded(ServerLevel level, Site s) {
        return level.m_143340_(s.anchor);
    }

    public static boolean isVillageCenterLoaded(ServerLevel level, Site s) {
        return s.center != null && level.m_143340_(s.center);
    }

    /** The sites of a centre that changes hands go to the new faction, their workers to its team. */
    public static void transferSitesNearCenter(ServerLevel level, String oldId, String newId, BlockPos center) {
        PlayerTeam team = level.m_6188_().m_83489_(newId);
        for (Site s : SITES.values()) {
            if (!s.factionId.equals(oldId) || !center.equals(s.center)) continue;
            s.factionId = newId;
            if (team != null && s.workerId != null && level.m_8791_(s.workerId) instanceof AbstractWorkerEntity w)
                level.m_6188_().m_6546_(w.m_6302_(), team);
        }
        VillageProductionSaveData.get(level).m_77762_();
    }
}
