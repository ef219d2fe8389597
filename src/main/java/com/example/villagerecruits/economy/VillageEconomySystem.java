package com.example.villagerecruits.economy;

import com.example.villagerecruits.claim.VillageClaimIntegration;
import com.example.villagerecruits.config.VRConfig;
import com.example.villagerecruits.data.VillageFactionSaveData;
import com.example.villagerecruits.economy.materials.VillageEquipmentStock;
import com.example.villagerecruits.economy.materials.VillageMaterialStock;
import com.example.villagerecruits.economy.materials.VillagePhysicalStock;
import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;
import com.example.villagerecruits.structures.production.ProductionSubtype;
import com.example.villagerecruits.structures.production.ProductionYields;
import com.example.villagerecruits.structures.production.VillageProductionManager;

import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The village economy's cycle. Every {@value #CYCLE_TICKS} ticks each loaded centre's villagers
 * pay {@code villagerIncome} into the treasury; more often, loaded centres recount their
 * villagers for the offline ledger, field their pending recruits and square the warehouse. Each cycle
 * also credits the abstract yield of production sites nobody is near, and the forge's smelting.
 */
@Mod.EventBusSubscriber(modid = "village_recruits")
public final class VillageEconomySystem {

    /** Ticks of one income cycle. */
    public static final int CYCLE_TICKS = 3000;
    /** Ticks between two passes over the loaded centres. */
    public static final int UPKEEP_TICKS = 200;
    /** Ticks a site must have been out of reach before it yields abstractly. */
    public static final long OFFLINE_GRACE_TICKS = 2400L;

    /** What an offline site yields per credit, as items (classified by ProductionYields). */
    private static final Map<ProductionSubtype, List<String>> OFFLINE_YIELD = Map.of(
            ProductionSubtype.LUMBER, List.of("minecraft:oak_log"),
            ProductionSubtype.MINE, List.of("minecraft:cobblestone", "minecraft:cobblestone", "minecraft:raw_iron"),
            ProductionSubtype.WOOL, List.of("minecraft:white_wool"),
            ProductionSubtype.FARM, List.of("minecraft:wheat", "minecraft:wheat"),
            ProductionSubtype.COW, List.of("minecraft:beef", "minecraft:leather"),
            ProductionSubtype.FORGE, List.of());
    /** Raw ore counter → the ingot counter the forge smelts it into. */
    private static final Map<String, String> SMELTS = Map.of(
            "minecraft:raw_iron", "iron_ingot", "minecraft:raw_gold", "gold_ingot", "minecraft:raw_copper", "copper_ingot");

    private VillageEconomySystem() {}

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        VillageBoostManager.tick(event.getServer().m_129783_());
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
            if (cycle) {
                if (VRConfig.COMMON.MATERIALS_ENABLED.get()) for (BlockPos center : centers) creditOfflineProduction(level, f, center);
                if (VRConfig.COMMON.EQUIPMENT_MATERIALS_ENABLED.get()
                        && VillageProductionManager.hasSiteOfSubtype(f.id, ProductionSubtype.FORGE)) smeltOres(level, f);
            }
            if (!centers.isEmpty()) f.workers = villagers;
        }
        VillageFactionSaveData.get(level).m_77762_();
    }

    /** Pays one cycle of income for the villagers of a centre (the cycle pays loaded centres, a boost offline ones); returns the amount. */
    public static int creditVillagerIncomeForCenter(ServerLevel level, VillageFaction faction, BlockPos center) {
        int income = VillagePopulationLedger.population(level, faction, center) * VRConfig.COMMON.VILLAGER_INCOME.get();
        int before = faction.economyPoints;
        faction.economyPoints = Math.min(before + income, Math.max(before, VRConfig.COMMON.MAX_ECONOMY_POINTS.get()));
        return faction.economyPoints - before;
    }

    /**
     * Abstract yield of the centre's production sites that nobody is near: a site that is loaded works for
     * real, one out of reach while its village is online or for less than the grace period yields nothing.
     * Returns how many sites yielded.
     */
    public static int creditOfflineProduction(ServerLevel level, VillageFaction faction, BlockPos center) {
        int sites = 0;
        for (VillageProductionManager.Site s : VillageProductionManager.sitesOf(faction.id)) {
            if (!center.equals(s.center) || VillageProductionManager.isSiteLoaded(level, s)
                    || VillageProductionManager.isVillageCenterLoaded(level, s)
                    || level.m_46467_() - s.lastLoadedTick < OFFLINE_GRACE_TICKS) continue;
            for (String id : OFFLINE_YIELD.get(s.subtype)) {
                ItemStack stack = new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation(id)));
                ProductionYields.Value v = ProductionYields.classify(stack);
                switch (v.kind) {
                    case FAMILY -> VillageMaterialStock.add(level, faction, v.family, ProductionYields.unitsOf(stack));
                    case ORE -> VillageEquipmentStock.add(level, faction, ProductionYields.itemId(stack), stack.m_41613_());
                    case COUNT -> VillageEquipmentStock.add(level, faction, v.counterKey, v.unitsPerItem * stack.m_41613_());
                    default -> { }
                }
            }
            sites++;
        }
        return sites;
    }

    /** The forge smelts raw ore into ingots, one of each kind per forge site; returns the ingots made. */
    public static int smeltOres(ServerLevel level, VillageFaction faction) {
        int forges = 0, made = 0;
        for (VillageProductionManager.Site s : VillageProductionManager.sitesOf(faction.id)) if (s.subtype == ProductionSubtype.FORGE) forges++;
        for (Map.Entry<String, String> e : SMELTS.entrySet()) {
            int n = Math.min(forges, VillageEquipmentStock.get(faction, e.getKey()));
            if (n > 0 && VillageEquipmentStock.spend(level, faction, e.getKey(), n)) {
                VillageEquipmentStock.add(level, faction, e.getValue(), n);
                made += n;
            }
        }
        return made;
    }
}
