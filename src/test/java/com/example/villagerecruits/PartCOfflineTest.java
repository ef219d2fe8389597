/*
 * Two independent tests in one world, far apart at x 1000 and −1000, check what happens while a
 * centre has nobody near it. The first lets offline drafting run and checks it stops at
 * CONSCRIPTION_MIN_RECRUITS, and that the drafted recruits appear armed and persistent once the
 * player returns. The second adds a built lumber plot, leaves past the offline grace, and checks
 * that its offline output reaches both the stock and the chest as the same number of plank items.
 */
package com.example.villagerecruits;

import com.example.villagerecruits.config.VRConfig;
import com.example.villagerecruits.economy.VillageEconomySystem;
import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;
import com.example.villagerecruits.network.VRQueries;
import com.example.villagerecruits.structures.cityplan.CityPlanManager;
import com.example.villagerecruits.structures.cityplan.Plot;
import com.example.villagerecruits.structures.production.ProductionSubtype;
import com.example.villagerecruits.structures.production.VillageProductionManager;
import com.talhanation.recruits.entities.AbstractRecruitEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import static com.example.villagerecruits.TestWorld.*;
import static org.junit.jupiter.api.Assertions.*;

/** Part C, a centre nobody is near: its drafts stop at the minimum garrison and come back armed; its wood keeps its units. */
class PartCOfflineTest {
    @TempDir
    static Path dir;

    @BeforeAll
    static void startWorld() {
        start(dir);
        noBuilders();
    }

    /**
     * Recruits in a box around c, kept only if the predicate on each passes.
     */
    static List<AbstractRecruitEntity> recruitsNear(BlockPos c) {
        return level.m_6443_(AbstractRecruitEntity.class, new AABB(c).m_82400_(40), r -> r.m_6084_());
    }

    @Test
    void anOfflineCentreDraftsOnlyUpToItsMinimumAndFieldsThemArmed() {
        BlockPos a = new BlockPos(1000, 64, 10);
        run("/tp 1000 64 10");
        village(1000, 10);
        // Seven villagers at x 996 to 1002; with the village's own this gives the ten the ledger
        // counts.
        for (int i = 0; i < 7; i++) run("/summon minecraft:villager " + (996 + i) + " 64 16");
        tick(VillageFactionManager.SCAN_INTERVAL);
        run("/summon recruits:recruit 1002 64 6");
        run("/summon recruits:recruit 1003 64 6");
        VillageFaction f = VillageFactionManager.getFaction("village_1000_10");
        tick(VillageEconomySystem.UPKEEP_TICKS); // the ledger counts the ten villagers
        assertEquals(3, VRQueries.countRecruitsAtCenter(level, f.id, a), "the leader and two soldiers");
        // Remembers the recruits present before leaving, so only the newly fielded ones are
        // checked later.
        Set<UUID> before = recruitsNear(a).stream().map(AbstractRecruitEntity::m_20148_).collect(Collectors.toSet());

        // 4000 blocks away the centre is offline for the five minutes that follow.
        run("/tp 5000 64 10");
        tick(5 * 1200);
        int min = VRConfig.COMMON.CONSCRIPTION_MIN_RECRUITS.get();
        // Three recruits already exist, so drafting adds only min − 3; for example, with a minimum
        // of 5 it drafts two.
        assertEquals(min - 3, f.centerPendingRecruits.get(VillageFaction.centerKey(a)), "drafts stop at the minimum garrison");
        assertEquals(min, VRQueries.countRecruitsAtCenter(level, f.id, a));

        run("/tp 1000 64 10");
        tick(VillageEconomySystem.UPKEEP_TICKS);
        // After the upkeep on return, every pending draft stands near the centre.
        assertEquals(min, recruitsNear(a).size());
        for (AbstractRecruitEntity r : recruitsNear(a)) {
            // Only recruits created by the draft are checked; the leader and the two summoned ones
            // are skipped.
            if (before.contains(r.m_20148_())) continue;
            assertFalse(r.m_6844_(EquipmentSlot.MAINHAND).m_41619_(), "a fielded recruit gets its starting weapon");
            assertTrue(r.m_21532_(), "and never despawns");
        }
    }

    @Test
    void offlineWoodGoesIntoTheChestsInTheUnitsTheStockCounts() {
        BlockPos c = new BlockPos(-1000, 64, 10);
        run("/tp -1000 64 10");
        village(-1000, 10);
        tick(VillageFactionManager.SCAN_INTERVAL);
        VillageFaction f = VillageFactionManager.getFaction("village_-1000_10");
        BlockPos lumber = new BlockPos(-960, 64, 50);
        // A 9 by 9 plot with its street 10 blocks south, marked built so the next production pass
        // turns it into a site.
        Plot p = new Plot(lumber, 9, 9, ProductionSubtype.LUMBER.structureKey, 0, lumber.m_7918_(0, 0, 10), -1);
        p.built = true;
        CityPlanManager.ensurePlan(level, f, c).plots.add(p);
        // The chest gives granted and produced wood a place to be stored as items.
        run("/setblock -1002 64 6 minecraft:chest");
        assertTrue(run("/vrstock grant wood 64").contains("+64 WOOD (items in the chests)"));
        tick(VillageProductionManager.PASS_TICKS);
        assertEquals(1, VillageProductionManager.sitesOf(f.id).size());

        run("/tp -4000 64 10");
        // The grace ticks plus one cycle let the offline site yield exactly once.
        tick((int) VillageEconomySystem.OFFLINE_GRACE_TICKS + VillageEconomySystem.CYCLE_TICKS);
        run("/tp -1000 64 10");
        tick(VillageEconomySystem.UPKEEP_TICKS);
        // 64 granted plus one log at four units gives 68, and the chest must hold the same 68
        // planks.
        assertTrue(run("/vrstock").contains("WOOD=68"), "one log felled offline: four units");
        Container chest = (Container) level.m_7702_(new BlockPos(-1002, 64, 6));
        assertEquals(68, chest.m_18947_(ForgeRegistries.ITEMS.getValue(new ResourceLocation("minecraft:oak_planks"))));
    }
}
