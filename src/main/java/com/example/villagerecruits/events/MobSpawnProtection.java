package com.example.villagerecruits.events;

import com.example.villagerecruits.claim.VillageClaimIntegration;
import com.example.villagerecruits.config.VRConfig;
import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;
import com.example.villagerecruits.structures.cityplan.CityPlan;
import com.example.villagerecruits.structures.cityplan.CityPlanManager;
import com.example.villagerecruits.structures.cityplan.Plot;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * No hostile mob spawns naturally inside a village: a circle of {@link #radiusFor} blocks around
 * every claimed centre, and a smaller one around every built plot of a city plan. The circles are cached and rebuilt every {@value #REBUILD_TICKS} ticks.
 */
@Mod.EventBusSubscriber(modid = "village_recruits")
public final class MobSpawnProtection {

    /**
     * 200 ticks is ten seconds at 20 ticks a second.
     */
    public static final int REBUILD_TICKS = 200;

    /** A protected circle on the ground. */
    public record Zone(int x, int z, int radius) {
        boolean contains(double px, double pz) {
            double dx = px - x, dz = pz - z;
            // Points on the circle's edge count as inside. The double cast keeps the squared
            // radius from overflowing int.
            return dx * dx + dz * dz <= (double) radius * radius;
        }
    }

    /**
     * Replaced only as a whole by an immutable copy, so a reader sees either the old list or the
     * new one. It stays empty, protecting nothing, until the first rebuild.
     */
    private static volatile List<Zone> zones = List.of();

    private MobSpawnProtection() {}

    /** Protection (and bed-counting) radius of one centre of a faction: it grows with the centre's built plots. */
    public static int radiusFor(VillageFaction faction, BlockPos center) {
        int built = 0;
        CityPlan plan = CityPlanManager.getByCenter(center);
        if (plan != null) for (Plot p : plan.plots) if (p.built) built++;
        // For example, a base of 32, 4 per building and 5 built plots give 52, capped at a maximum
        // of 48.
        return Math.min(VRConfig.COMMON.MOB_SPAWN_BLOCK_RADIUS.get() + built * VRConfig.COMMON.MOB_SPAWN_BLOCK_PER_BUILDING.get(),
                VRConfig.COMMON.MOB_SPAWN_BLOCK_MAX_RADIUS.get());
    }

    public static int cachedZoneCount() {
        return zones.size();
    }

    public static boolean isInSafeZone(ServerLevel level, double x, double z) {
        if (level.m_46472_() != Level.f_46428_) return false; // the zones are the main world's
        for (Zone zone : zones) if (zone.contains(x, z)) return true;
        return false;
    }

    /** Recomputes the zones from the claimed centres and built plots and caches them. */
    public static List<Zone> rebuildZonesNow(ServerLevel level) {
        // Loads the city plans before they are read.
        CityPlanManager.ensureLoaded(level);
        List<Zone> out = new ArrayList<>();
        for (Map.Entry<BlockPos, String> e : VillageClaimIntegration.getAllCentersWithFactions(level).entrySet()) {
            VillageFaction f = VillageFactionManager.getFaction(e.getValue());
            out.add(new Zone(e.getKey().m_123341_(), e.getKey().m_123343_(), radiusFor(f, e.getKey())));
        }
        // Every built plot with an anchor gets its own circle, whatever plan it belongs to.
        for (CityPlan plan : CityPlanManager.getAll().values())
            for (Plot p : plan.plots)
                if (p.built && p.anchor != null)
                    out.add(new Zone(p.anchor.m_123341_(), p.anchor.m_123343_(), VRConfig.COMMON.MOB_SPAWN_BLOCK_BUILDING_RADIUS.get()));
        zones = List.copyOf(out);
        return zones;
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase == TickEvent.Phase.END && event.getServer().m_129921_() % REBUILD_TICKS == 0) {
            rebuildZonesNow(event.getServer().m_129783_());
        }
    }

    @SubscribeEvent
    public static void onFinalizeSpawn(MobSpawnEvent.FinalizeSpawn event) {
        // Only natural spawns are cancelled; other spawn types are never blocked here.
        if (!VRConfig.COMMON.MOB_SPAWN_BLOCK_ENABLED.get() || event.getSpawnType() != MobSpawnType.NATURAL) return;
        if (!(event.getEntity() instanceof Enemy) || !(event.getEntity().m_9236_() instanceof ServerLevel level)) return;
        // Only x and z are tested, so the protection covers every height.
        if (isInSafeZone(level, event.getEntity().m_20185_(), event.getEntity().m_20189_())) event.setSpawnCancelled(true);
    }
}
