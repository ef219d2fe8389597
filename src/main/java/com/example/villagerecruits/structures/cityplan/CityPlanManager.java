package com.example.villagerecruits.structures.cityplan;

import com.example.villagerecruits.data.CityPlanSaveData;
import com.example.villagerecruits.data.VillageFactionSaveData;
import com.example.villagerecruits.economy.PopulationCap;
import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The city plan of every village centre, by centre key; persisted by {@link CityPlanSaveData}.
 * Every AI village gets its road cross once and a plan for its capital.
 */
@Mod.EventBusSubscriber(modid = "village_recruits")
public final class CityPlanManager {
    private CityPlanManager() {}

    private static final Map<Long, CityPlan> PLANS = new LinkedHashMap<>();
    private static ServerLevel loadedFor;

    public static CityPlan getByCenter(BlockPos center) {
        return center == null ? null : PLANS.get(VillageFaction.centerKey(center));
    }

    public static Map<Long, CityPlan> getAll() {
        return PLANS;
    }

    public static void reset() {
        PLANS.clear();
    }

    public static void put(CityPlan plan) {
        PLANS.put(VillageFaction.centerKey(plan.center), plan);
    }

    /** Whether a building reaching {@code reach} blocks around the column would stand on a plot of any plan or its margin. */
    public static boolean onPlot(int x, int z, int reach) {
        for (CityPlan plan : PLANS.values())
            for (Plot p : plan.plots)
                if (Math.max(Math.abs(x - p.anchor.m_123341_()), Math.abs(z - p.anchor.m_123343_()))
                        <= Math.max(p.width, p.depth) / 2 + CityPlanGenerator.PLOT_MARGIN + reach) return true;
        return false;
    }

    /** Reads the level's saved plans once per level. */
    public static void ensureLoaded(ServerLevel level) {
        if (loadedFor == level) return;
        loadedFor = level;
        reset();
        CityPlanSaveData.get(level);
    }

    /** The plan of {@code center}, generated for {@code host} (with a fresh seed) if it has none. */
    public static CityPlan ensurePlan(ServerLevel level, VillageFaction host, BlockPos center) {
        ensureLoaded(level);
        CityPlan plan = getByCenter(center);
        if (plan != null) return plan;
        plan = CityPlanGenerator.generate(level, host.id, center, PopulationCap.targetPlotCount(host), level.f_46441_.m_188505_());
        put(plan);
        CityPlanSaveData.get(level).m_77762_();
        return plan;
    }

    /** The plan of a centre that changed faction goes with it. */
    public static void transferPlan(ServerLevel level, String oldId, String newId, BlockPos center) {
        ensureLoaded(level);
        CityPlan plan = getByCenter(center);
        if (plan == null || !oldId.equals(plan.factionId)) return;
        plan.factionId = newId;
        CityPlanSaveData.get(level).m_77762_();
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || event.getServer().m_129921_() % VillageFactionManager.SCAN_INTERVAL != 0) return;
        ServerLevel level = event.getServer().m_129783_();
        for (VillageFaction f : VillageFactionManager.getAllFactions()) {
            if (f.center == null || !VillageFactionManager.autoBuildsCity(f)) continue;
            if (!f.roadsGenerated) {
                f.roadsGenerated = true;
                CityRoadPlanner.layStandaloneCross(level, f.center, f.id);
                VillageFactionSaveData.get(level).m_77762_();
            }
            ensurePlan(level, f, f.center);
        }
    }
}
