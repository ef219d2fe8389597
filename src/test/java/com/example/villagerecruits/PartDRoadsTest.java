/*
 * Builds one village in a test server whose world already holds a saved tower footprint, waits for
 * its road cross and city plan, then checks them in a fixed order. The setup writes the footprint
 * to disk and clears it from memory before starting the server. It then places marker blocks on
 * and beside the future lanes before any tick, so later tests can see what the road placer kept or
 * replaced. The tests share the static faction f and the plan at A. Test 5 marks the first plot
 * built, and tests 6 and 7 rely on that flag, so the @Order values must stay as they are.
 */
package com.example.villagerecruits;

import com.example.villagerecruits.config.VRConfig;
import com.example.villagerecruits.data.TowerFootprintSaveData;
import com.example.villagerecruits.economy.PopulationCap;
import com.example.villagerecruits.events.MobSpawnProtection;
import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;
import com.example.villagerecruits.structures.RoadGenScheduler;
import com.example.villagerecruits.structures.RoadPlacer;
import com.example.villagerecruits.structures.TowerFootprint;
import com.example.villagerecruits.structures.VillageFireProtection;
import com.example.villagerecruits.structures.cityplan.CityPlan;
import com.example.villagerecruits.structures.cityplan.CityPlanGenerator;
import com.example.villagerecruits.structures.cityplan.CityPlanManager;
import com.example.villagerecruits.structures.cityplan.Plot;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static com.example.villagerecruits.TestWorld.*;
import static org.junit.jupiter.api.Assertions.*;

/** Part D: the road cross, tower footprints, city plans and fire protection of a village made in the host. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PartDRoadsTest {
    /**
     * Shared by every test of the class and reused by the restart in test 7, so the saved world
     * stays between the two start calls.
     */
    @TempDir
    static Path dir;
    /**
     * The village centre: the plan, the tower print and the protection checks are all looked up
     * around this position.
     */
    static final BlockPos A = new BlockPos(10, 64, 10);
    static VillageFaction f;

    /** A 7x7 tower on the bell's columns, with column (13, 10) left open. */
    static TowerFootprint.Print tower() {
        // One long holds the whole mask because 7 × 7 = 49 bits fit in 64; bit i is set for every
        // column except i = 3 * 7 + 6 = 27.
        long[] cols = new long[1];
        for (int i = 0; i < 49; i++) if (i != 3 * 7 + 6) cols[0] |= 1L << i;
        return new TowerFootprint.Print(7, 7, 64, 7, 12, 7, cols);
    }

    @BeforeAll
    static void startAndBuild() throws Exception {
        // The world already holds a tower footprint on disk.
        TowerFootprint.BY_CENTER.put(A.m_121878_(), tower());
        // The save data is turned into a tag right after the print enters BY_CENTER, so the tag
        // stored under "data" holds it, and the file is named after DATA_NAME inside world/data.
        CompoundTag root = new CompoundTag();
        root.m_128365_("data", new TowerFootprintSaveData().m_7176_(new CompoundTag()));
        Files.createDirectories(dir.resolve("world/data"));
        try (OutputStream out = Files.newOutputStream(dir.resolve("world/data/" + TowerFootprintSaveData.DATA_NAME + ".dat"))) {
            NbtIo.m_128947_(root, out);
        }
        // Clearing memory before start means the footprint can only come back from the file; d4
        // asserts that TowerFootprint.of(A) is set afterwards.
        TowerFootprint.reset();
        start(dir);
        noBuilders();

        // The marker blocks below go down after the village exists but before any tick, so they
        // are already in place when the cross is laid.
        village(10, 10);
        set(12, 63, 10, Blocks.SAND);      // tower column on the east lane
        set(13, 63, 10, Blocks.SAND);      // the tower's open column
        set(20, 63, 10, Blocks.SAND);      // plain lane
        set(30, 63, 10, Blocks.f_50093_);  // farmland on the lane: protected
        set(31, 64, 10, Blocks.f_50493_);  // dirt above the lane: natural, cleared
        set(32, 64, 10, Blocks.f_50093_);  // farmland above the lane: protected
        set(40, 63, 40, Blocks.SAND);      // in the core
        // Two scan intervals let the faction scan run; the loop then gives the road scheduler and
        // placer up to 100 more rounds of 10 ticks, 1000 ticks at most, and stops early once
        // neither reports busy.
        tick(2 * VillageFactionManager.SCAN_INTERVAL);
        for (int i = 0; i < 100 && (RoadGenScheduler.isBusy() || RoadPlacer.isBusy()); i++) tick(10);
        // Looked up only after the roads are done, by the id formed from the centre's x and z.
        f = VillageFactionManager.getFaction("village_10_10");
    }

    static void set(int x, int y, int z, Block b) {
        level.m_7731_(new BlockPos(x, y, z), b.m_49966_(), 3);
    }

    static Block at(int x, int y, int z) {
        return level.m_8055_(new BlockPos(x, y, z)).m_60734_();
    }

    @Test
    @Order(1)
    void d3_theRoadCrossIsLaidOnceAroundTheCentre() {
        // roadsGenerated records that this faction's cross was laid; the block checks below show
        // where.
        assertTrue(f.roadsGenerated);
        // Each lane is sampled near the centre, midway and at its last block. The east and west
        // lanes are read one row off the centre line (z = 11 and z = 9), the south and north ones
        // one column off (x = 11 and x = 9), while d4 finds the east lane also paved at z = 10.
        for (int d : new int[] {5, 40, 62}) {
            assertSame(Blocks.f_152481_, at(10 + d, 63, 11), "east lane");
            assertSame(Blocks.f_152481_, at(10 - d, 63, 9), "west lane");
            assertSame(Blocks.f_152481_, at(11, 63, 10 + d), "south lane");
            assertSame(Blocks.f_152481_, at(9, 63, 10 - d), "north lane");
        }
        // x = 73 is one past the last paved block at 10 + 62, so the cross ends 62 blocks from the
        // centre.
        assertSame(Blocks.f_50440_, at(10 + 63, 63, 10), "62 blocks each way");
        // (40, 63, 40) held sand before the roads and lies between the east and south lanes, so
        // its change shows the core is resurfaced; the check at y = 64 below shows nothing was
        // raised on it.
        assertSame(Blocks.f_50440_, at(40, 63, 40), "the core between the lanes is made grass");
        assertSame(Blocks.BELL, at(10, 64, 10));
        assertSame(Blocks.f_50016_, at(40, 64, 40), "laid level with the ground");

        set(40, 63, 10, Blocks.f_50440_);
        // Two further scans, with the lane block at (40, 63, 10) just overwritten, must leave both
        // workers idle and the block as it was set.
        tick(2 * VillageFactionManager.SCAN_INTERVAL);
        assertFalse(RoadGenScheduler.isBusy() || RoadPlacer.isBusy());
        assertSame(Blocks.f_50440_, at(40, 63, 10), "a faction's cross is submitted only once");
    }

    @Test
    @Order(2)
    void d4_roadsNeverWriteOnTowerColumnsOrProtectedBlocks() {
        assertNotNull(TowerFootprint.of(A), "the footprint was read from the world");
        // The mask covers (12, 10) but leaves (13, 10) open, so of the two sand blocks at y = 63
        // only the one outside the mask is paved.
        assertSame(Blocks.SAND, at(12, 63, 10), "tower column untouched");
        assertSame(Blocks.f_152481_, at(13, 63, 10), "the open column of the mask is paved");
        assertSame(Blocks.f_152481_, at(20, 63, 10));
        // The next three lines contrast cases: a protected block in the lane at y = 63 and one
        // above it at y = 64 both stay, while a natural block at y = 64 above the lane is removed.
        assertSame(Blocks.f_50093_, at(30, 63, 10), "protected block kept in the lane");
        assertSame(Blocks.f_50016_, at(31, 64, 10), "natural block above the lane cleared");
        assertSame(Blocks.f_50093_, at(32, 64, 10), "protected block above the lane kept");
    }

    @Test
    @Order(3)
    void d2_theVillageCentreGetsItsCityPlan() {
        // The plan is keyed by the centre A and must already exist after the startup ticks.
        CityPlan plan = CityPlanManager.getByCenter(A);
        assertNotNull(plan);
        assertEquals(f.id, plan.factionId);
        // 63 is one less than the y of 64 given to the print in tower(); test 4 checks the same
        // rule with 70 and 69.
        assertEquals(63, plan.plateauY, "one below the tower's base");
        assertEquals(PopulationCap.targetPlotCount(f), plan.targetPlotCount);
        assertFalse(plan.plots.isEmpty());
        // The plot list may fall short of targetPlotCount but must not exceed it, and it must not
        // be empty.
        assertTrue(plan.plots.size() <= plan.targetPlotCount);
        // At least one primary road must already be marked built by the startup ticks.
        assertTrue(plan.roads.stream().anyMatch(r -> r.primary && r.built));
        for (Plot p : plan.plots) assertFalse(nearTower(p), "plot at " + p.anchor + " keeps off the tower");
        // ensurePlan must hand back the stored object for this centre instead of generating a
        // second plan.
        assertSame(plan, CityPlanManager.ensurePlan(level, f, A), "one plan per centre");
    }

    /**
     * A plot is near the tower if any column within r of its anchor is a tower column. r =
     * max(width, depth) / 2 + 2, so a 7 by 5 plot gets r = 5 and scans 11 by 11 columns at y = 64.
     */
    static boolean nearTower(Plot p) {
        int r = Math.max(p.width, p.depth) / 2 + 2;
        for (int x = p.anchor.m_123341_() - r; x <= p.anchor.m_123341_() + r; x++)
            for (int z = p.anchor.m_123343_() - r; z <= p.anchor.m_123343_() + r; z++)
                if (TowerFootprint.isTowerColumn(new BlockPos(x, 64, z))) return true;
        return false;
    }

    @Test
    @Order(4)
    void planGenerationIsDeterministicPerSeedAndKeepsPlotsOffTheTowerAndEachOther() {
        // Far from the village, so the only tower here is the one added below.
        BlockPos c = new BlockPos(3000, 64, 3000);
        // Generating twice with the same last argument, 42, must give equal descriptions, and 43
        // must give a different one; the other arguments stay fixed.
        CityPlan open = CityPlanGenerator.generate(level, "t", c, 40, 42);
        assertEquals(describe(open), describe(CityPlanGenerator.generate(level, "t", c, 40, 42)));
        assertNotEquals(describe(open), describe(CityPlanGenerator.generate(level, "t", c, 40, 43)));

        // (61 × 61 + 63) / 64 rounds 3721 bits up to 59 longs; filling them with -1 sets every
        // bit, so each column the print covers counts as tower.
        long[] cols = new long[(61 * 61 + 63) / 64];
        java.util.Arrays.fill(cols, -1L);
        // Each change to BY_CENTER is followed by invalidateIndex, here and in the finally block,
        // which removes the print again so later tests see only A's tower.
        TowerFootprint.BY_CENTER.put(c.m_121878_(), new TowerFootprint.Print(2970, 2970, 70, 61, 20, 61, cols));
        TowerFootprint.invalidateIndex();
        try {
            // The plan made before the tower existed must have a plot near it; otherwise the
            // checks on the towered plan would pass without proving anything.
            assertTrue(open.plots.stream().anyMatch(PartDRoadsTest::nearTower), "without the tower plots stand there");
            CityPlan towered = CityPlanGenerator.generate(level, "t", c, 40, 42);
            // 69 is one below the print's 70, as 63 is below 64 in d2.
            assertEquals(69, towered.plateauY);
            for (Plot p : towered.plots) assertFalse(nearTower(p), "plot at " + p.anchor);
            List<Plot> ps = towered.plots;
            for (int i = 0; i < ps.size(); i++)
                for (int j = i + 1; j < ps.size(); j++) {
                    Plot a = ps.get(i), b = ps.get(j);
                    // Two plots must be apart on x or on z by their half sizes plus 2. Two 5-wide
                    // plots need 2 + 2 + 2 = 6, so anchors 6 apart on either axis pass.
                    int need = Math.max(a.width, a.depth) / 2 + Math.max(b.width, b.depth) / 2 + 2;
                    assertTrue(Math.abs(a.anchor.m_123341_() - b.anchor.m_123341_()) >= need
                            || Math.abs(a.anchor.m_123343_() - b.anchor.m_123343_()) >= need, a.anchor + " vs " + b.anchor);
                }
        } finally {
            TowerFootprint.BY_CENTER.remove(c.m_121878_());
            TowerFootprint.invalidateIndex();
        }
    }

    /**
     * Joins each plot's anchor, size, structure key and street index and each road's endpoints and
     * parent index, so two plans compare equal as strings when all of these match.
     */
    static String describe(CityPlan plan) {
        StringBuilder s = new StringBuilder();
        for (Plot p : plan.plots) s.append(p.anchor).append(p.width).append(p.depth).append(p.structureKey).append(p.streetIndex).append(';');
        plan.roads.forEach(r -> s.append(r.a).append(r.b).append(r.parentIndex));
        return s.toString();
    }

    @Test
    @Order(5)
    void d5_fireIsStoppedInsideBuiltPlotsAndTheTowerOnly() {
        // The first plot of A's plan; tests 6 and 7 depend on this plot being the one marked built
        // here.
        Plot p = CityPlanManager.getByCenter(A).plots.get(0);
        int half = Math.max(p.width, p.depth) / 2 + 2;
        // sx and sz point from the road connection toward the anchor, away from the road. An
        // anchor at (30, 64, 20) with roadConnect (30, 64, 14) gives sx = 0 and sz = 1, so edge
        // lies half blocks south of the anchor and 5 up, and beyond lies one block further.
        int sx = Integer.signum(p.anchor.m_123341_() - p.roadConnect.m_123341_());
        int sz = Integer.signum(p.anchor.m_123343_() - p.roadConnect.m_123343_());
        BlockPos edge = p.anchor.m_7918_(sx * half, 5, sz * half);
        BlockPos beyond = p.anchor.m_7918_(sx * (half + 1), 5, sz * (half + 1));

        assertTrue(VillageFireProtection.isProtected(level, A.m_6630_(3)), "the tower");
        assertFalse(VillageFireProtection.isProtected(level, edge), "a plot not built yet burns");
        // The flag alone does not protect edge; only after the ticks below does the plot count.
        p.built = true;
        tick(201); // the protected boxes are rebuilt
        assertTrue(VillageFireProtection.isProtected(level, p.anchor));
        assertTrue(VillageFireProtection.isProtected(level, edge));
        assertFalse(VillageFireProtection.isProtected(level, beyond));
        // 33 blocks above the anchor is outside the plot's protected height.
        assertFalse(VillageFireProtection.isProtected(level, p.anchor.m_6630_(33)));
        // With the config off nothing is protected; the flag is turned back on so later tests run
        // with it set.
        VRConfig.COMMON.FIRE_PROTECTION_ENABLED.set(false);
        assertFalse(VillageFireProtection.isProtected(level, p.anchor));
        VRConfig.COMMON.FIRE_PROTECTION_ENABLED.set(true);
    }

    @Test
    @Order(6)
    void builtPlotsWidenSpawnProtection() {
        // Relies on test 5 having marked this plot built: with one built plot the radius is the
        // base radius plus one per-building step.
        Plot p = CityPlanManager.getByCenter(A).plots.get(0);
        assertEquals(VRConfig.COMMON.MOB_SPAWN_BLOCK_RADIUS.get() + VRConfig.COMMON.MOB_SPAWN_BLOCK_PER_BUILDING.get(),
                MobSpawnProtection.radiusFor(f, A), "one built plot");
        // The rebuilt zone set must hold one zone centred on the built plot's x and z, with the
        // building radius from config.
        assertTrue(MobSpawnProtection.rebuildZonesNow(level).contains(new MobSpawnProtection.Zone(
                p.anchor.m_123341_(), p.anchor.m_123343_(), VRConfig.COMMON.MOB_SPAWN_BLOCK_BUILDING_RADIUS.get())));
    }

    @Test
    @Order(7)
    void d2_plansSurviveARestart() {
        // After stopping and starting on the same directory, the plan must be a new object with
        // the same seed and description, and the built flag set in test 5 must be kept.
        CityPlan before = CityPlanManager.getByCenter(A);
        server.stopServer();
        start(dir);
        CityPlan after = CityPlanManager.getByCenter(A);
        assertNotSame(before, after);
        assertEquals(before.seed, after.seed);
        assertEquals(describe(before), describe(after));
        assertTrue(after.plots.get(0).built);
    }
}
