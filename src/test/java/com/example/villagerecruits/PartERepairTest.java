/*
 * Starts a world with one village centred at 10, 10 and waits for its faction scans and road work
 * to settle. The tests then check that a doorway is cleared, that the repair worker refills a pit,
 * and how HoleScanner plans fills when called directly. The helpers dig 3 by 3 pits with /setblock
 * commands and read blocks back. openGround searches outward for a patch away from the lanes, the
 * centre square and the padded plots. The tests share one world and run in order. The third and
 * fourth tests both plan against the pit that the third test digs at 40, -30.
 */
package com.example.villagerecruits;

import com.example.villagerecruits.faction.VillageFactionManager;
import com.example.villagerecruits.structures.RoadGenScheduler;
import com.example.villagerecruits.structures.RoadPlacer;
import com.example.villagerecruits.structures.cityplan.CityPlan;
import com.example.villagerecruits.structures.cityplan.CityPlanManager;
import com.example.villagerecruits.structures.cityplan.Plot;
import com.example.villagerecruits.structures.repair.HoleScanner;
import com.example.villagerecruits.structures.repair.VRHoleFillGoal;
import com.example.villagerecruits.structures.repair.VillageRepairManager;
import com.talhanation.workers.entities.BuilderEntity;
import com.talhanation.workers.entities.ai.BuilderWorkGoal;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.WrappedGoal;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;
import java.util.List;

import static com.example.villagerecruits.TestWorld.*;
import static org.junit.jupiter.api.Assertions.*;

/** Part E: doorways kept clear and holes refilled around a village made in the host. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PartERepairTest {
    @TempDir
    static Path dir;

    @BeforeAll
    static void startVillage() {
        start(dir);
        village(10, 10);
        // Two scan intervals come first so the faction exists. Then the road workers get at most
        // 200 rounds of 10 ticks to finish, so road work does not overlap the repair checks.
        tick(2 * VillageFactionManager.SCAN_INTERVAL);
        for (int i = 0; i < 200 && (RoadGenScheduler.isBusy() || RoadPlacer.isBusy()); i++) tick(10);
        assertNotNull(VillageFactionManager.getFaction("village_10_10"));
    }

    static Block at(int x, int y, int z) {
        return level.m_8055_(new BlockPos(x, y, z)).m_60734_();
    }

    /** Empties x0..x0+2, z0..z0+2 from y down to `bottom`. */
    static void dig(int x0, int z0, int bottom) {
        // Covers the whole column from bottom up to y 63, inclusive at both ends. With bottom 61
        // that is 3 layers of 9 cells, so 27 blocks.
        for (int x = x0; x < x0 + 3; x++)
            for (int z = z0; z < z0 + 3; z++)
                for (int y = bottom; y <= 63; y++) run("/setblock " + x + " " + y + " " + z + " minecraft:air");
    }

    /** A 3x3 patch near the centre clear of the road cross, the centre square and the plan's plots (all padded). */
    static BlockPos openGround() {
        CityPlan plan = CityPlanManager.getByCenter(new BlockPos(10, 64, 10));
        // The radius starts at 12 and grows by 3 with no upper bound, so the method only ends by
        // returning. Steps of 3 lay the candidate patches edge to edge without overlap.
        for (int r = 12; ; r += 3)
            for (int x = 10 - r; x <= 10 + r; x += 3)
                search:
                for (int z = 10 - r; z <= 10 + r; z += 3) {
                    // A patch is skipped if it touches x 3 to 17 or z 3 to 17, which is the centre
                    // 10 plus or minus 7. For example, x = 1 covers x 1 to 3 and is skipped, while
                    // x = -2 covers x -2 to 0 and is kept.
                    if (x + 2 >= 3 && x <= 17 || z + 2 >= 3 && z <= 17) continue; // lanes and the centre square
                    // The patch's middle cell (x + 1, z + 1) is rejected when it lies within half
                    // the plot's size plus 4 on both axes. For a 9-wide plot that limit is 4 + 4 =
                    // 8.
                    for (Plot p : plan.plots)
                        if (Math.abs(x + 1 - p.anchor.m_123341_()) <= p.width / 2 + 4
                                && Math.abs(z + 1 - p.anchor.m_123343_()) <= p.depth / 2 + 4) continue search;
                    // Returns the patch's corner at the surface height, y 63, which dig then
                    // empties downward.
                    return new BlockPos(x, 63, z);
                }
    }

    /**
     * Used as the stop condition after digging. It checks only the one layer y across the nine
     * cells.
     */
    static boolean filled(int x0, int z0, int y) {
        for (int x = x0; x < x0 + 3; x++)
            for (int z = z0; z < z0 + 3; z++) if (at(x, y, z) == Blocks.f_50016_) return false;
        return true;
    }

    @Test
    @Order(1)
    void e4_debrisInFrontOfADoorIsCleared() {
        // The door stands at z 6 facing north. Debris is placed on the smaller-z side (dirt at z
        // 5, a fence at z 4), while the other side has protected stone bricks at z 7 and dirt
        // beyond them at z 8.
        run("/setblock 12 64 6 minecraft:oak_door[facing=north,half=lower]");
        run("/setblock 12 65 6 minecraft:oak_door[facing=north,half=upper]");
        run("/setblock 12 64 5 minecraft:dirt");        // natural: cleared
        run("/setblock 12 65 5 minecraft:dirt");
        run("/setblock 12 64 4 minecraft:oak_fence");   // fence rows count as debris
        run("/setblock 12 64 7 minecraft:stone_bricks"); // protected: kept, and the walk stops there
        run("/setblock 12 64 8 minecraft:dirt");
        // One round of 100 ticks is given for the doorway clearing before the blocks are read
        // back.
        tick(100);
        assertSame(Blocks.OAK_DOOR, at(12, 64, 6));
        assertSame(Blocks.f_50016_, at(12, 64, 5));
        assertSame(Blocks.f_50016_, at(12, 65, 5));
        assertSame(Blocks.f_50016_, at(12, 64, 4));
        assertSame(Blocks.f_50222_, at(12, 64, 7));
        assertSame(Blocks.f_50493_, at(12, 64, 8));
    }

    @Test
    @Order(2)
    void e5_thePitIsRefilledByTheRepairman() {
        // The pit is placed by openGround, so no road, lane or plot overlaps it.
        BlockPos pit = openGround();
        int px = pit.m_123341_(), pz = pit.m_123343_();
        dig(px, pz, 61);
        // Waits at most 60 rounds of 100 ticks, until the top layer at y 63 is fully refilled.
        for (int i = 0; i < 60 && !filled(px, pz, 63); i++) tick(100);
        for (int x = px; x < px + 3; x++)
            for (int z = pz; z < pz + 3; z++) {
                assertSame(Blocks.f_50440_, at(x, 63, z), "the rim's grass on top");
                assertSame(Blocks.STONE, at(x, 62, z), "the rim's stone below");
                assertSame(Blocks.STONE, at(x, 61, z));
            }
        // Searches a box grown by 64 around the centre and keeps only the builders that
        // VillageRepairManager calls repairmen. Exactly one is expected.
        List<BuilderEntity> men = level.m_45976_(BuilderEntity.class, new AABB(new BlockPos(10, 64, 10)).m_82400_(64))
                .stream().filter(VillageRepairManager::isRepairman).toList();
        assertEquals(1, men.size(), "one repairman");
        BuilderEntity man = men.get(0);
        assertEquals("Village Repairman", man.m_7770_().getString());
        // The repairman's goals are read off its goal set, so the test can check it has the
        // hole-fill goal but not the ordinary builder work goal.
        List<Goal> goals = man.f_21345_.m_148105_().stream().map(WrappedGoal::m_26015_).toList();
        assertTrue(goals.stream().anyMatch(g -> g instanceof VRHoleFillGoal));
        assertFalse(goals.stream().anyMatch(g -> g instanceof BuilderWorkGoal));
        tick(100);
        // One more round of 100 ticks comes after the fill, so cells that were queued twice have
        // time to leave the work queue.
        assertFalse(VillageRepairManager.hasWork(new BlockPos(10, 64, 10)), "cells queued twice are dropped once filled");
    }

    @Test
    @Order(3)
    void holePlanningFillsAPitBottomFirstWithTheRimsBlocks() {
        // Digs x 40 to 42, z -30 to -28, from y 61 to 63, which is 27 cells. The extra cell below
        // at 41, 60, -29 makes the 28 asserted next.
        dig(40, -30, 61);
        run("/setblock 41 60 -29 minecraft:air"); // a deeper cell in the middle
        assertTrue(HoleScanner.isSeed(level, 40, -30), "the pit's corner");
        assertFalse(HoleScanner.isSeed(level, 41, -19), "flat ground");
        List<HoleScanner.FillCell> cells = HoleScanner.planFill(level, 40, -30, 6, p -> false);
        assertEquals(28, cells.size());
        // The deepest cell comes first, which shows the plan is ordered bottom first.
        assertEquals(new BlockPos(41, 60, -29), cells.get(0).pos());
        for (HoleScanner.FillCell c : cells) {
            assertTrue(HoleScanner.stillFillable(level, c.pos()));
            // Cells at y 63 get the same top block as the rim and lower cells get stone, which
            // matches what the repairman laid in the e5 test.
            assertSame(c.pos().m_123342_() == 63 ? Blocks.f_50440_ : Blocks.STONE, c.state().m_60734_());
        }
        // The pit's deepest cell reaches from y 63 down to y 60, four layers, which is more than a
        // maximum depth of 3.
        assertTrue(HoleScanner.planFill(level, 40, -30, 3, p -> false).isEmpty(), "deeper than maxDepth: left alone");
        // The spot at 40, -40 is ten blocks from the pit, on ground that was never dug.
        assertTrue(HoleScanner.planFill(level, 40, -40, 6, p -> false).isEmpty(), "open flat ground is no hole");
    }

    @Test
    @Order(4)
    void holePlanningSkipsExcludedColumns() {
        // Seeds inside the pit at 41, -30 and excludes every cell with x = 40. That removes one
        // column line of 3 z values by 3 layers, so 9 cells, leaving 28 - 9 = 19. The deep cell at
        // x 41 is kept.
        List<HoleScanner.FillCell> cells = HoleScanner.planFill(level, 41, -30, 6, p -> p.m_123341_() == 40);
        assertEquals(28 - 9, cells.size());
        assertTrue(cells.stream().noneMatch(c -> c.pos().m_123341_() == 40));
    }
}
