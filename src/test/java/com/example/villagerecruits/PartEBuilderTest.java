/*
 * Runs a server world with one village centred at the origin and checks three things in a fixed
 * order: its builder waits while roads are laid and then finishes a first plot, it reaches a plot
 * about seventy blocks out, and /build_barracks puts a hut clear of the plan's plots. All three
 * tests share the static world, the live WORKER_JOBS map keyed by the centre A, and the faction f
 * found in the second test. Each test starts from whatever state the test before it left.
 */
package com.example.villagerecruits;

import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;
import com.example.villagerecruits.structures.RoadGenScheduler;
import com.example.villagerecruits.structures.RoadPlacer;
import com.example.villagerecruits.structures.cityplan.CityPlan;
import com.example.villagerecruits.structures.cityplan.CityPlanGenerator;
import com.example.villagerecruits.structures.cityplan.CityPlanManager;
import com.example.villagerecruits.structures.cityplan.Plot;
import com.example.villagerecruits.structures.meta.CapturedStructures;
import com.example.villagerecruits.structures.meta.StructureMeta;
import com.example.villagerecruits.structures.meta.StructureMetaStore;
import com.example.villagerecruits.structures.workers.VillageBuilderManager;
import com.talhanation.workers.entities.BuilderEntity;
import net.minecraft.core.BlockPos;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;
import java.util.Map;

import static com.example.villagerecruits.TestWorld.*;
import static org.junit.jupiter.api.Assertions.*;

/** Issue 16: village builders finish their first build, reach far plots, and barracks go up on free ground. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PartEBuilderTest {
    @TempDir
    static Path dir;
    static final BlockPos A = new BlockPos(0, 64, 0);
    /**
     * This is a reference to the manager's own static map, so every read sees the jobs that are
     * currently registered, not a snapshot taken at class load.
     */
    static final Map<BlockPos, VillageBuilderManager.WorkerJob> JOBS = VillageBuilderManager.WORKER_JOBS;
    /**
     * Set in the second test and read in the third, which is why the tests must keep their order.
     */
    static VillageFaction f;

    @BeforeAll
    static void startWithAVillage() {
        start(dir);
        village(0, 0);
    }

    @Test
    @Order(1)
    void aFreshVillageStartsNoPlotWhileItsRoadsAreLaidAndFinishesItsFirstBuild() {
        boolean roads = false;
        CityPlan plan = null;
        // Ticks one at a time for at most 4000 ticks, stopping as soon as any plot in the plan is
        // built. The plan may still be null in the first ticks, so the null check keeps the stream
        // call from running on it.
        for (int i = 0; i < 4000 && (plan == null || plan.plots.stream().noneMatch(p -> p.built)); i++) {
            tick(1);
            plan = CityPlanManager.getByCenter(A);
            // On every tick where either road worker is busy, the centre must have no job. The
            // roads flag only records that a busy tick was seen at least once.
            if (RoadGenScheduler.isBusy() || RoadPlacer.isBusy()) {
                roads = true;
                assertNull(JOBS.get(A), "the core is being cleared: no plot starts");
            }
        }
        assertTrue(roads, "the road cross was laid");
        assertTrue(plan.plots.stream().anyMatch(p -> p.built), "the first build is finished");
    }

    @Test
    @Order(2)
    void thePlotSeventyBlocksFromTheCentreIsBuilt() {
        // Runs /vrbuildfast only when a job from the first test is still registered at the centre.
        if (JOBS.containsKey(A)) run("/vrbuildfast");
        f = VillageFactionManager.getFaction("village_0_0");
        // A new plan for the same faction and centre is put in, with the far plot added as its
        // target. The anchor at x 70, z 20 lies about 73 blocks from A, since the square root of
        // 4900 plus 400 is about 72.8.
        CityPlan plan = new CityPlan(f.id, A);
        Plot far = new Plot(new BlockPos(70, 64, 20), 9, 9, "vr_production:mine_entrance", 0, null, -1);
        plan.plots.add(far);
        CityPlanManager.put(plan);
        BuilderEntity b = (BuilderEntity) level.m_8791_(VillageBuilderManager.BUILDERS.get(A).builderId);
        b.m_6034_(-10.5, 64, -10.5); // its last build was across the village, where it stands still
        b.m_21573_().m_26573_();
        b.m_21566_().m_6849_(-10.5, 64, -10.5, 1.0);
        // Waits at most 200 rounds of 20 ticks, which is 4000 ticks, for the far plot's built
        // flag.
        for (int i = 0; i < 200 && !far.built; i++) tick(20);
        assertTrue(far.built, "the builder walked over and put it up");
    }

    @Test
    @Order(3)
    void buildBarracksPutsItsHutOnFreeGround() {
        // Saves the hut from PartEBuildTest and marks its metadata verified before the barracks
        // command is run.
        CapturedStructures.save("hut", PartEBuildTest.hut());
        StructureMeta m = new StructureMeta(PartEBuildTest.HUT);
        m.verified = true;
        StructureMetaStore.put(m);
        CityPlan plan = CityPlanGenerator.generate(level, f.id, A, 10, 1L);
        // Comes after generate, so every generated plot is flagged built before the plan is
        // stored.
        plan.plots.forEach(p -> p.built = true); // the builder has nothing else to do
        CityPlanManager.put(plan);
        // A chest and grants of 200 wood and 200 stone are set up before /build_barracks runs.
        run("/setblock 2 64 -3 minecraft:chest");
        run("/vrstock grant wood 200");
        run("/vrstock grant stone 200");

        assertTrue(run("/build_barracks").contains("Barracks built in village " + f.id));
        BlockPos slot = JOBS.get(A).slotPos;
        assertEquals(64, slot.m_123342_(), "on the ground");
        // The check uses the larger of the x and z distances. For a 9 by 9 plot, 9 / 2 + 2 + 2 =
        // 8, so the hut's slot must lie more than 8 blocks from that plot's anchor on one of the
        // two axes.
        for (Plot p : plan.plots) // the 5x5 hut's footprint stays clear of every plot and its margin
            assertTrue(Math.max(Math.abs(slot.m_123341_() - p.anchor.m_123341_()), Math.abs(slot.m_123343_() - p.anchor.m_123343_()))
                    > Math.max(p.width, p.depth) / 2 + 2 + 2, "off the plot at " + p.anchor);
        // Ticks in steps of 20, for at most 2000 ticks, until the job leaves the map.
        for (int i = 0; i < 100 && JOBS.containsKey(A); i++) tick(20);
        assertEquals(80, PartEBuildTest.standing(slot), "the hut stands");
    }
}
