/*
 * Turns villagers into recruits for any center of a "village_"-prefixed faction that has fewer
 * recruits than the configured minimum. Once every 1200 enabled server ticks, it walks every
 * level, each such faction and each claimed center, and counts the recruits there. An
 * entity-ticking center converts live adult villagers in a box around it. Any other center is
 * drafted from the population ledger instead, and only when offline conscription is enabled. Both
 * tiers keep a configured number of villagers and never convert more than the deficit.
 */
package com.example.villagerecruits.economy;

import com.example.villagerecruits.claim.VillageClaimIntegration;
import com.example.villagerecruits.config.VRConfig;
import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;
import com.example.villagerecruits.network.VRQueries;
import com.talhanation.recruits.entities.AbstractRecruitEntity;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.ForgeEventFactory;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Auto-converts spare villagers into recruits when a village center has fewer recruits than
 * {@code CONSCRIPTION_MIN_RECRUITS}.
 *
 * <p>Two tiers:
 * <ul>
 *   <li><b>Loaded</b> (entity-ticking center): adult villagers near the center are converted
 *       directly, at most {@code CONSCRIPTION_PER_PASS} per pass (up to the recruit deficit).</li>
 *   <li><b>Offline</b> ({@code OFFLINE_CONSCRIPTION_ENABLED}): for unloaded centers the population
 *       ledger is drafted, capped per pass at {@code OFFLINE_CONSCRIPTION_FRACTION} of the spare
 *       population.</li>
 * </ul>
 */
@Mod.EventBusSubscriber(modid = "village_recruits")
public final class VillageConscriptionManager {
    private VillageConscriptionManager() {}

    // 60 seconds
    private static final int INTERVAL = 60 * 20;

    /**
     * Horizontal half-width of the search box used by boxAround.
     */
    private static final int RADIUS = VillageFactionManager.VILLAGE_RADIUS;

    /**
     * Registry id of the entity type that each converted villager becomes.
     */
    private static final ResourceLocation BASIC_RECRUIT = ResourceLocation.fromNamespaceAndPath("recruits", "recruit");

    /**
     * Advances only on END phases while conscription is enabled, so time spent disabled does not
     * count toward the interval.
     */
    private static int tickCounter = 0;
    private static boolean running = false;

    public static void reset() {
        // Nothing persistent to clear; passes recompute live.
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (!VRConfig.COMMON.CONSCRIPTION_ENABLED.get()) return;

        tickCounter++;
        if (tickCounter % INTERVAL != 0) return;
        // The flag is cleared in the finally block, so an exception inside a pass cannot block
        // later passes.
        if (running) return; // guard against reentrancy
        running = true;
        try {
            for (ServerLevel lvl : event.getServer().m_129785_()) {
                processLevel(lvl);
            }
        } finally {
            running = false;
        }
    }

    private static void processLevel(ServerLevel level) {
        int minRecruits = VRConfig.COMMON.CONSCRIPTION_MIN_RECRUITS.get();
        for (VillageFaction f : VillageFactionManager.getAllFactions()) {
            if (f.id == null || !f.id.startsWith("village_")) continue;
            List<BlockPos> centers = VillageClaimIntegration.getCentersForFaction(level, f.id);
            if (centers == null || centers.isEmpty()) continue;
            for (BlockPos center : centers) {
                int recruits = VRQueries.countRecruitsAtCenter(level, f.id, center);
                // A center already at or above the minimum is skipped before any loading check, so
                // it never costs a ledger lookup or an entity scan.
                if (recruits >= minRecruits) continue;
                if (!level.m_143340_(center)) {
                    // Center not ticking: only the opt-in ledger tier applies.
                    if (VRConfig.COMMON.OFFLINE_CONSCRIPTION_ENABLED.get()) {
                        conscriptOffline(level, f, center, recruits);
                    }
                    continue;
                }
                conscriptAtCenter(level, f, center, recruits);
            }
        }
    }

    // ---------------------------------------------------------------- Offline tier (ledger)

    private static void conscriptOffline(ServerLevel level, VillageFaction f, BlockPos center, int recruits) {
        int minRecruits = VRConfig.COMMON.CONSCRIPTION_MIN_RECRUITS.get();
        int keepVillagers = VRConfig.COMMON.CONSCRIPTION_KEEP_VILLAGERS.get();
        int pop = VillagePopulationLedger.population(level, f, center);
        // Keeps keepVillagers in the ledger. For example, a population of 10 with 4 kept leaves a
        // spare of 6.
        int spare = pop - keepVillagers;
        if (spare <= 0) return;

        // Per-pass cap: a fraction of the spare population.
        int perPass = (int) Math.ceil(spare * VRConfig.COMMON.OFFLINE_CONSCRIPTION_FRACTION.get());
        int deficit = minRecruits - recruits;
        // Continuing the example, a fraction of 0.25 gives ceil(1.5) = 2 per pass. A minimum of 5
        // recruits with 2 present gives a deficit of 3, so 2 are drafted.
        int toConvert = Math.min(Math.min(deficit, spare), perPass);
        if (toConvert <= 0) return;

        VillagePopulationLedger.draftOffline(level, f, center, toConvert);
    }

    // ---------------------------------------------------------------- Loaded tier (live entities)

    private static void conscriptAtCenter(ServerLevel level, VillageFaction f, BlockPos center, int recruits) {
        int minRecruits = VRConfig.COMMON.CONSCRIPTION_MIN_RECRUITS.get();
        int keepVillagers = VRConfig.COMMON.CONSCRIPTION_KEEP_VILLAGERS.get();
        List<Villager> villagers = level.m_6443_(Villager.class, boxAround(level, center),
                v -> v != null && v.m_6084_() && !v.m_6162_());
        // Only living adults inside the box count. If there are no more of them than
        // keepVillagers, nothing is converted.
        int spare = villagers.size() - keepVillagers;
        if (spare <= 0) return;

        int deficit = minRecruits - recruits;
        int toConvert = Math.min(Math.min(deficit, spare), VRConfig.COMMON.CONSCRIPTION_PER_PASS.get());
        // Converts the first toConvert villagers in the order the query returned them. Since spare
        // is at most the list size, the second bound only restates that limit.
        for (int i = 0; i < toConvert && i < villagers.size(); i++) {
            conscript(level, villagers.get(i));
        }
    }

    private static void conscript(ServerLevel level, Villager villager) {
        if (villager == null || !villager.m_6084_()) return;
        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(BASIC_RECRUIT);
        // An unregistered type, or one that does not create an AbstractRecruitEntity, leaves the
        // villager untouched.
        if (type == null) return;
        if (type.m_20615_(level) instanceof AbstractRecruitEntity recruit) {
            // The villager's coordinates are copied before it is discarded, so the recruit takes
            // its exact spot with a random yaw and zero pitch.
            double x = villager.m_20185_(), y = villager.m_20186_(), z = villager.m_20189_();
            villager.m_142687_(Entity.RemovalReason.DISCARDED);
            recruit.m_7678_(x, y, z, level.f_46441_.m_188501_() * 360.0f, 0.0f);
            ForgeEventFactory.onFinalizeSpawn(recruit, level, level.m_6436_(recruit.m_20183_()),
                    MobSpawnType.EVENT, null, null);
            // A failure in initSpawn is swallowed, so the recruit is still added to the level.
            try { recruit.initSpawn(); } catch (Throwable ignored) { }
            level.m_7967_(recruit);
        }
    }

    private static AABB boxAround(ServerLevel level, BlockPos center) {
        // The box spans 24 blocks above and below the surface height at the center column, not
        // around the center's own Y.
        int gy = level.m_6924_(Heightmap.Types.WORLD_SURFACE, center.m_123341_(), center.m_123343_());
        return new AABB(center.m_123341_() - RADIUS, gy - 24, center.m_123343_() - RADIUS,
                center.m_123341_() + RADIUS, gy + 24, center.m_123343_() + RADIUS);
    }
}
