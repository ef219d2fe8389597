/*
 * Builds one village at (10, 10) with four extra villagers, then runs ordered tests on population
 * cap, conscription, income and material stock against the same faction f. The ordered tests build
 * on one another's results, such as the ledger counts, chests and treasury. Tests that change a
 * config value set it again before they finish. The classification test has no @Order, so JUnit's
 * default order value runs it after the numbered ones.
 */
package com.example.villagerecruits;

import com.example.villagerecruits.config.VRConfig;
import com.example.villagerecruits.economy.PopulationCap;
import com.example.villagerecruits.economy.VillageEconomySystem;
import com.example.villagerecruits.economy.materials.FamilyBill;
import com.example.villagerecruits.economy.materials.MaterialFamilies;
import com.example.villagerecruits.economy.materials.ResourceFamily;
import com.example.villagerecruits.economy.materials.VillageMaterialStock;
import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;
import com.example.villagerecruits.network.VRQueries;
import com.talhanation.recruits.entities.AbstractRecruitEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.world.Container;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraft.resources.ResourceLocation;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;

import static com.example.villagerecruits.TestWorld.*;
import static org.junit.jupiter.api.Assertions.*;

/** Part C: population cap, conscription, income and the material stock of a village made in the host. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PartCEconomyTest {
    @TempDir
    static Path dir;
    /**
     * Centre of the village created by village(10, 10) in startAndBuild.
     */
    static final BlockPos A = new BlockPos(10, 64, 10);
    /**
     * Shared by every test; assigned once after the first scan.
     */
    static VillageFaction f;

    @BeforeAll
    static void startAndBuild() {
        start(dir);
        noBuilders();
        village(10, 10);
        // Four villagers at x 6 to 9, z 16, in addition to the village's own.
        for (int i = 0; i < 4; i++) run("/summon minecraft:villager " + (6 + i) + " 64 16");
        tick(VillageFactionManager.SCAN_INTERVAL);
        f = VillageFactionManager.getFaction("village_10_10");
    }

    /**
     * Counts Villager entities in a box around c; every test here measures the area around A with
     * it.
     */
    static long villagers(BlockPos c) {
        return level.m_45976_(Villager.class, new AABB(c).m_82400_(40)).size();
    }

    @Test
    @Order(1)
    void c2_conscriptionFillsTheGarrisonButKeepsTheVillagerFloor() {
        // Seven means the four summoned plus three from the village.
        assertEquals(7, villagers(A));
        // 6 × 1200 ticks, six minutes at 20 ticks a second.
        tick(6 * 1200);
        // With seven villagers and three conscripts, four remain, which is the keep value this
        // test expects.
        assertEquals(VRConfig.COMMON.CONSCRIPTION_KEEP_VILLAGERS.get(), (int) villagers(A), "spare villagers only");
        assertEquals(4, VRQueries.countRecruitsAtCenter(level, f.id, A), "the leader and three conscripts");
        // The faction query and a raw count of recruit entities near A must agree.
        assertEquals(4, level.m_6443_(AbstractRecruitEntity.class, new AABB(A).m_82400_(40), r -> true).size());
    }

    @Test
    @Order(2)
    void c3_incomeOnlyWhileTheCentreIsOnline() {
        int before = f.economyPoints;
        tick(VillageEconomySystem.CYCLE_TICKS);
        // One cycle pays each of the four remaining villagers VILLAGER_INCOME.
        assertEquals(before + 4 * VRConfig.COMMON.VILLAGER_INCOME.get(), f.economyPoints, "4 villagers pay one cycle");
        assertTrue(run("/vf economy").contains("Treasury (economyPoints): " + f.economyPoints));

        // 3000 blocks away nobody is near the centre, so it is offline for the next cycle.
        run("/tp 3000 64 3000");
        int offline = f.economyPoints;
        tick(VillageEconomySystem.CYCLE_TICKS);
        assertEquals(offline, f.economyPoints, "an offline centre earns nothing");
    }

    @Test
    @Order(3)
    void c2_anOfflineCentreDraftsFromItsLedgerAndFieldsThemOnReturn() {
        // Lowering the floor from 4 to 2 lets exactly two more villagers be drafted out of the
        // ledger of 4.
        VRConfig.COMMON.CONSCRIPTION_KEEP_VILLAGERS.set(2);
        long key = VillageFaction.centerKey(A);
        assertEquals(4, f.centerVillagerLedger.get(key));
        tick(2 * 1200);
        // While offline, drafting only changes the ledger and the pending count. No entity is
        // touched.
        assertEquals(2, f.centerVillagerLedger.get(key), "two drafted while nobody is near");
        assertEquals(2, f.centerPendingRecruits.get(key));

        // Coming back puts the centre online, and the next upkeep turns pending recruits into real
        // ones. The key is then removed rather than set to zero, which is why the assertion
        // expects null. Recruits become 4 + 2 = 6.
        run("/tp 0 64 0");
        tick(VillageEconomySystem.UPKEEP_TICKS);
        assertNull(f.centerPendingRecruits.get(key));
        assertEquals(2, villagers(A), "each pending recruit replaced a villager");
        assertEquals(6, level.m_6443_(AbstractRecruitEntity.class, new AABB(A).m_82400_(40), r -> true).size());
        // Sets the floor back to 4 for the later tests.
        VRConfig.COMMON.CONSCRIPTION_KEEP_VILLAGERS.set(4);
    }

    @Test
    @Order(4)
    void c1_populationCapFollowsTheBedsItOwns() {
        // Starting the cap at 1 makes the bed count decide each centre's cap.
        VRConfig.COMMON.POPULATION_CAP_START.set(1);
        run("/tp 80 64 0");
        village(80, 10);
        // The bed at x 46 is 36 blocks from A and 34 from the centre at 80, so the nearer centre
        // claims it.
        run("/setblock 46 64 10 minecraft:blue_bed[facing=east]");
        tick(VillageFactionManager.SCAN_INTERVAL);
        VillageFaction b = VillageFactionManager.getFaction("village_80_10");
        assertNotNull(b);
        int treasuries = f.economyPoints + b.economyPoints;
        tick(1200);
        assertEquals(2, f.getBedLedger(A), "the bed at 46 is nearer the other centre");
        assertEquals(3, b.getBedLedger(b.center));
        assertEquals(3, PopulationCap.effectiveCap(b, b.center));
        // Villagers above the caps are sold, so the two treasuries together must grow.
        assertTrue(f.economyPoints + b.economyPoints > treasuries, "villagers over the caps were sold");
        // Sets the start to 10 afterwards.
        VRConfig.COMMON.POPULATION_CAP_START.set(10);
    }

    @Test
    @Order(5)
    void c4_materialsGoIntoTheChestsAndSpendingRefusesWhenShort() {
        run("/setblock 8 64 6 minecraft:chest");
        // Added wood first waits in pendingMaterials. The following upkeep, with the player near,
        // moves it into the chest as planks in slot 0.
        VillageMaterialStock.add(level, f, ResourceFamily.WOOD, 40);
        assertEquals(40, f.pendingMaterials.get(ResourceFamily.WOOD));
        run("/tp 0 64 0");
        tick(VillageEconomySystem.UPKEEP_TICKS);
        Container chest = (Container) level.m_7702_(new BlockPos(8, 64, 6));
        assertEquals(ForgeRegistries.ITEMS.getValue(new ResourceLocation("minecraft:oak_planks")), chest.m_8020_(0).m_41720_());
        assertEquals(40, chest.m_8020_(0).m_41613_());
        // The pending entry drops to 0 rather than being removed.
        assertEquals(0, f.pendingMaterials.get(ResourceFamily.WOOD));

        FamilyBill bill = new FamilyBill();
        bill.add(ResourceFamily.WOOD, 50);
        // A 50-unit bill against 40 in stock fails as a whole and leaves the 40 untouched.
        assertFalse(VillageMaterialStock.spend(level, f, bill), "short by 10");
        assertEquals(40, VillageMaterialStock.get(f, ResourceFamily.WOOD));
        FamilyBill small = new FamilyBill();
        small.add(ResourceFamily.WOOD, 15);
        assertTrue(VillageMaterialStock.spend(level, f, small));
        // Spending 15 leaves 40 − 15 = 25 planks in the chest.
        assertEquals(25, chest.m_8020_(0).m_41613_(), "spent units leave the chest");
    }

    @Test
    void materialFamiliesByKeyword() {
        assertEquals("FREE", MaterialFamilies.describe(ForgeRegistries.BLOCKS.getValue(new ResourceLocation("minecraft:glass"))));
        FamilyBill bill = new FamilyBill();
        MaterialFamilies.classify(ForgeRegistries.BLOCKS.getValue(new ResourceLocation("minecraft:mossy_stone_bricks")), 2, bill);
        MaterialFamilies.classify(ForgeRegistries.BLOCKS.getValue(new ResourceLocation("minecraft:white_bed")), 1, bill);
        MaterialFamilies.classify(ForgeRegistries.BLOCKS.getValue(new ResourceLocation("minecraft:oak_planks")), 3, bill);
        assertEquals(2, bill.get(ResourceFamily.STONE), "mossy stone is stone, not moss");
        assertEquals(1, bill.get(ResourceFamily.WOOL));
        assertEquals(4, bill.get(ResourceFamily.WOOD));
    }
}
