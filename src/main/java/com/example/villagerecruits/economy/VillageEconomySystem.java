package com.example.villagerecruits.economy;

import com.example.villagerecruits.claim.VillageClaimIntegration;
import com.example.villagerecruits.config.VRConfig;
import com.example.villagerecruits.data.VillageFactionSaveData;
import com.example.villagerecruits.economy.materials.VillagePhysicalStock;
import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The village economy's cycle. Every {@value #CYCLE_TICKS} ticks each loaded centre's villagers
 * pay {@code villagerIncome} into the treasury; more often, loaded centres recount their
 * villagers for the offline ledger, field their pending recruits and square the warehouse.
 */
@Mod.EventBusSubscriber(modid = "village_recruits")
public final class VillageEconomySystem {

    /** Ticks of one income cycle. */
    public static final int CYCLE_TICKS = 3000;
    /** Ticks between two passes over the loaded centres. */
    public static final int UPKEEP_TICKS = 200;

    private VillageEconomySystem() {}

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        int tick = event.getServer().m_129921_();
        boolean upkeep = tick % UPKEEP_TICKS == 0, cycle = tick % CYCLE_TICKS == 0;
        if (!upkeep && !cycle) return;
        ServerLevel level = event.getServer().m_129783_();
        for (VillageFaction f : VillageFactionManager.getAllFactions()) {
            List<BlockPos> centers = VillageClaimIntegration.getCentersForFaction(level, f.id);
            int villagers = 0;
            for (BlockPos center : centers) {
                villagers += VillagePopulationLedger.population(level, f, center);
                if (!level.m_143340_(center)) continue;
                if (upkeep) {
                    VillagePopulationLedger.materializePendingRecruits(level, f, center);
                    VillagePhysicalStock.settle(level, f, center);
                }
                if (cycle) creditVillagerIncomeForCenter(level, f, center);
            }
            if (!centers.isEmpty()) f.workers = villagers;
        }
        VillageFactionSaveData.get(level).m_77762_();
    }

    /** Pays one cycle of income for the villagers of a loaded centre; returns the amount (0 when offline). */
    public static int creditVillagerIncomeForCenter(ServerLevel level, VillageFaction faction, BlockPos center) {
        if (!level.m_143340_(center)) return 0;
        int income = VillagePopulationLedger.population(level, faction, center) * VRConfig.COMMON.VILLAGER_INCOME.get();
        int before = faction.economyPoints;
        faction.economyPoints = Math.min(before + income, Math.max(before, VRConfig.COMMON.MAX_ECONOMY_POINTS.get()));
        return faction.economyPoints - before;
    }
}
