/*
 * Runs village builders on a test server against a captured, verified 5x4x5 hut. The setup saves
 * the hut, makes village_0_0, replaces its city plan with one holding only hut plots, and grants
 * 200 wood and 200 stone with a warehouse chest, so every build draws from known amounts. The
 * ordered tests continue one another. Test 1 waits for the builder to finish the first plot, and
 * test 2 uses the worksite active afterwards. Tests 3 and 4 hand out and build on the same slots,
 * and test 5 rotates and verifies a second copy of the hut next to the operator. standing() is the
 * shared check, counting hut blocks around an anchor.
 */
package com.example.villagerecruits;

import com.example.villagerecruits.commands.VRTestCommand;
import com.example.villagerecruits.config.VRConfig;
import com.example.villagerecruits.economy.materials.ResourceFamily;
import com.example.villagerecruits.economy.materials.VillageMaterialStock;
import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;
import com.example.villagerecruits.structures.VillageBuildingManager;
import com.example.villagerecruits.structures.VillageSlots;
import com.example.villagerecruits.structures.cityplan.CityPlan;
import com.example.villagerecruits.structures.cityplan.CityPlanGenerator;
import com.example.villagerecruits.structures.cityplan.CityPlanManager;
import com.example.villagerecruits.structures.cityplan.Plot;
import com.example.villagerecruits.structures.meta.CapturedStructures;
import com.example.villagerecruits.structures.meta.StructureMeta;
import com.example.villagerecruits.structures.meta.StructureMetaStore;
import com.example.villagerecruits.structures.meta.StructureType;
import com.example.villagerecruits.structures.workers.VillageBuilderManager;
import com.example.villagerecruits.structures.workers.WorkerBuildDispatcher;
import com.talhanation.workers.entities.BuilderEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static com.example.villagerecruits.TestWorld.*;
import static org.junit.jupiter.api.Assertions.*;

/** Part E: village builders put up planned buildings, building slots and vanilla placement, structure verification. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PartEBuildTest {
    @TempDir
    static Path dir;
    static final BlockPos A = new BlockPos(0, 64, 0);
    /**
     * The key of the hut saved under the name "hut", used by its meta and matched against plot
     * structure keys.
     */
    static final String HUT = "vr_captured:hut";
    static VillageFaction f;

    /** A 5x4x5 hut: cobblestone floor, plank walls open to the south, plank roof (55 wood, 25 stone). */
    static CompoundTag hut() {
        // Layout: y = 0 is a full 25-block floor and y = 3 a 25-block roof, while y = 1 and 2 hold
        // the 16 edge columns minus the door column at x = 2, z = 4, so 15 per layer. That makes
        // 25 + 25 + 30 = 80 blocks, 55 planks and 25 cobblestone, the amounts test 1 expects the
        // village to pay.
        ListTag blocks = new ListTag();
        for (int x = 0; x < 5; x++)
            for (int y = 0; y < 4; y++)
                for (int z = 0; z < 5; z++) {
                    boolean wall = (x == 0 || x == 4 || z == 0 || z == 4) && !(x == 2 && z == 4);
                    String id = y == 0 ? "minecraft:cobblestone" : y == 3 || wall ? "minecraft:oak_planks" : null;
                    if (id == null) continue;
                    // Each entry stores its offset, the block id and a state tag with the same id
                    // under Name; empty cells are skipped rather than written.
                    CompoundTag state = new CompoundTag(), b = new CompoundTag();
                    state.m_128359_("Name", id);
                    b.m_128405_("x", x);
                    b.m_128405_("y", y);
                    b.m_128405_("z", z);
                    b.m_128359_("block", id);
                    b.m_128365_("state", state);
                    blocks.add(b);
                }
        CompoundTag root = new CompoundTag();
        root.m_128405_("width", 5);
        root.m_128405_("height", 4);
        root.m_128405_("depth", 5);
        root.m_128365_("blocks", blocks);
        return root;
    }

    /** How many of the hut's 80 blocks stand around an anchor (its footprint centre). */
    static int standing(BlockPos anchor) {
        // Counts blocks of either of two kinds in the 5 by 5 columns centred on anchor, over the
        // four layers from its y; a finished hut gives 80 and open ground 0.
        int n = 0;
        for (int x = -2; x <= 2; x++)
            for (int z = -2; z <= 2; z++)
                for (int y = 0; y < 4; y++) {
                    var b = level.m_8055_(anchor.m_7918_(x, y, z)).m_60734_();
                    if (b == Blocks.f_50652_ || b == Blocks.f_50705_) n++;
                }
        return n;
    }

    static CityPlan plan() {
        return CityPlanManager.getByCenter(A);
    }

    @BeforeAll
    static void startWithAVerifiedHut() {
        // The captured hut and its verified meta must exist before the plan is generated, so that
        // hut plots can be chosen.
        start(dir);
        CapturedStructures.save("hut", hut());
        StructureMeta m = new StructureMeta(HUT);
        m.verified = true;
        m.type = StructureType.HOUSE;
        m.width = m.depth = 5;
        m.height = 4;
        StructureMetaStore.put(m);
        village(0, 0);
        // Ticks one at a time, for at most one scan interval, until the faction exists; the lines
        // below dereference f.
        for (int i = 0; i < VillageFactionManager.SCAN_INTERVAL && f == null; i++) {
            tick(1);
            f = VillageFactionManager.getFaction("village_0_0");
        }
        // After ensureLoaded, a plan is generated for A with 10 and 1 as its last arguments, cut
        // down to hut plots and stored for the centre.
        CityPlanManager.ensureLoaded(level);
        CityPlan plan = CityPlanGenerator.generate(level, f.id, A, 10, 1L);
        plan.plots.removeIf(p -> !HUT.equals(p.structureKey)); // a town of huts
        CityPlanManager.put(plan);
        // The chest at (2, 64, -3) and the grants give 200 wood and 200 stone, so test 1 can check
        // that the stock drops by 55 and 25.
        run("/setblock 2 64 -3 minecraft:chest"); // the village warehouse
        run("/vrstock grant wood 200");
        run("/vrstock grant stone 200");
    }

    @Test
    @Order(1)
    void e2_theVillageBuilderPutsUpThePlannedHouseOverTicksAndThePlotIsBuilt() {
        // Read before any tick, so this is the plot the builder's first job should target.
        Plot plot = plan().nextBuildablePlot();
        tick(VillageBuilderManager.PASS_TICKS);
        BuilderEntity builder = (BuilderEntity) level.m_8791_(VillageBuilderManager.BUILDERS.get(A).builderId);
        assertEquals(VillageFactionManager.FAKE_OWNER, builder.getOwnerUUID());
        assertEquals(f.id, builder.m_5647_().m_5758_());
        assertEquals(plot.anchor, VillageBuilderManager.WORKER_JOBS.get(A).slotPos);
        // The whole hut is paid when the job starts: 55 wood and 25 stone leave the stock before
        // the count below finds any block.
        assertEquals(200 - 55, VillageMaterialStock.get(f, ResourceFamily.WOOD), "the village paid the hut's wood");
        assertEquals(200 - 25, VillageMaterialStock.get(f, ResourceFamily.STONE));

        // Polls every 5 ticks, 500 ticks at most, until some hut block stands. A count between 0
        // and 80 at that moment shows the hut went up over several ticks rather than at once.
        int early = 0;
        for (int i = 0; i < 100 && early == 0; i++) {
            tick(5);
            early = standing(plot.anchor);
        }
        assertTrue(early > 0 && early < 80, "the builder places the hut over ticks: " + early);
        // Allows up to 60 rounds of 20 ticks, 1200 ticks, for the plot to be marked built;
        // afterwards the job at A must be gone.
        for (int i = 0; i < 60 && !plot.built; i++) tick(20);
        assertTrue(plot.built, "the plot is built once every block stands");
        assertEquals(80, standing(plot.anchor));
        assertEquals(Blocks.f_50652_, level.m_8055_(plot.anchor).m_60734_(), "the floor centre sits on the anchor");
        assertNull(VillageBuilderManager.WORKER_JOBS.get(A));
    }

    @Test
    @Order(2)
    void e2_oneWorksitePerCentre_buildFastFinishesItAndDebugBuildStartsAFreeOneOnASlot() {
        // /vrbuildturbo reports the active job, so a worksite for another hut must be running
        // here; the plot is found by matching that job's slot position.
        String turbo = run("/vrbuildturbo");
        assertTrue(turbo.contains("Turbo for 60s on " + HUT + " at BlockPos") && turbo.contains("(5x4x5)"), turbo);
        Plot plot = plan().plots.stream().filter(p -> p.anchor.equals(VillageBuilderManager.WORKER_JOBS.get(A).slotPos)).findFirst().get();

        // While that worksite is active, /debugbuild is refused and dispatch returns false for a
        // free slot.
        String refused = run("/debugbuild");
        assertTrue(refused.contains("Structure: 5x4x5") && refused.contains("Build not started (worksite already active"), refused);
        BlockPos slot = VillageSlots.getFreeSlot(f.id);
        assertFalse(WorkerBuildDispatcher.dispatch(level, f.id, slot), "a centre with a worksite takes no second build");

        // /vrbuildfast places every remaining block at once: all 80 stand and the plot is built.
        String rushed = run("/vrbuildfast");
        assertTrue(rushed.contains("Rushed " + HUT + " at " + plot.anchor + " (5x4x5): 80 blocks placed."), rushed);
        assertTrue(plot.built);
        assertEquals(80, standing(plot.anchor));

        // With the worksite finished, /debugbuild starts a free build on a slot: the wood stock
        // stays the same, the chosen slot is marked used, and the new job has no structure key.
        int wood = VillageMaterialStock.get(f, ResourceFamily.WOOD);
        String free = run("/debugbuild");
        BlockPos chosen = VillageBuilderManager.WORKER_JOBS.get(A).slotPos;
        assertTrue(free.contains("Slot chosen: " + chosen) && free.contains("Structure: 5x4x5")
                && free.contains("Free builder build started"), free);
        assertEquals(wood, VillageMaterialStock.get(f, ResourceFamily.WOOD), "a debug build is free");
        assertTrue(VillageSlots.getSlots(f.id).stream().anyMatch(s -> s.pos.equals(chosen) && s.used));
        assertNull(VillageBuilderManager.WORKER_JOBS.get(A).structureKey);
    }

    @Test
    @Order(3)
    void e3_slotsAreSpacedTakenInTurnAndWaitForTheirChunk() {
        // At least six slots are expected along the four roads, all at y = 64, and each pair of
        // distinct slots is checked against 0.8 × SLOT_DISTANCE.
        List<VillageSlots.SlotData> slots = VillageSlots.getSlots(f.id);
        assertTrue(slots.size() >= 6, "slots along the four roads, off the plots: " + slots.size());
        for (VillageSlots.SlotData a : slots) {
            assertEquals(64, a.pos.m_123342_(), "on the ground");
            for (VillageSlots.SlotData b : slots) if (a != b) assertFalse(a.pos.m_123314_(b.pos, VillageSlots.SLOT_DISTANCE * 0.8));
        }
        // Two calls must give two different slots, so getFreeSlot moves through the free slots in
        // turn. After markUsed, slots.size() further calls must never hand out first again.
        BlockPos first = VillageSlots.getFreeSlot(f.id), second = VillageSlots.getFreeSlot(f.id);
        assertNotEquals(first, second, "free slots are handed out in turn");
        VillageSlots.markUsed(f.id, first);
        Set<BlockPos> handed = new HashSet<>();
        for (int i = 0; i < slots.size(); i++) handed.add(VillageSlots.getFreeSlot(f.id));
        assertFalse(handed.contains(first), "a used slot is not handed out again");

        // Slots around (3000, 64, 3000) stay queued while that ground is unloaded; moving the
        // operator there and ticking 20 fills them, and the operator is moved back.
        VillageSlots.generateSlots(level, "far", new BlockPos(3000, 64, 3000));
        assertTrue(VillageSlots.getSlots("far").isEmpty(), "unloaded ground waits in the queue");
        run("/tp 3000 64 3000");
        tick(20);
        assertFalse(VillageSlots.getSlots("far").isEmpty());
        run("/tp 0 64 0");
    }

    @Test
    @Order(4)
    void e3_withoutWorkerConstructionTheBuildingIsPlacedOnTheSlotDirectly() {
        // With construction off, the loop tries at most one free slot per existing slot. It takes
        // the first whose hut area, centred at slot + (2, 0, 2), holds no hut blocks and for which
        // tryBuildStructure succeeds.
        VRConfig.COMMON.CONSTRUCTION_ENABLED.set(false);
        BlockPos slot = null;
        for (int i = 0; i < VillageSlots.getSlots(f.id).size() && slot == null; i++) {
            BlockPos s = VillageSlots.getFreeSlot(f.id);
            if (standing(s.m_7918_(2, 0, 2)) == 0 && VillageBuildingManager.tryBuildStructure(level, f.id, s)) slot = s;
        }
        assertNotNull(slot, "a slot with clear ground");
        // A lambda may only capture an effectively final variable, hence this copy of slot.
        BlockPos placed = slot;
        assertTrue(VillageBuilderManager.WORKER_JOBS.values().stream().noneMatch(j -> placed.equals(j.slotPos)), "no builder involved");
        tick(2);
        // After two ticks all 80 blocks stand in the 5 by 5 area whose corner is the slot;
        // construction is turned back on for the later tests.
        assertEquals(80, standing(slot.m_7918_(2, 0, 2)), "the hut stands with its corner on the slot");
        VRConfig.COMMON.CONSTRUCTION_ENABLED.set(true);
    }

    @Test
    @Order(5)
    void e8_aTestRotatesAStructureAgainstTheRoadAndVerifiesIt() {
        // A second copy of the hut, saved as shed and not yet verified, so the verify steps leave
        // the hut's meta alone.
        CapturedStructures.save("shed", hut());
        // The operator stands at (200, 64, 200), so pad is (203, 64, 203) and pad + (1, 0, 1) is
        // the stone set at (204, 64, 204), which must return once the preview is cleared.
        run("/tp 200 64 200");
        run("/setblock 204 64 204 minecraft:stone");
        String shed = "vr_captured:shed";
        VRTestCommand.startForKey(dev.m_20203_(), shed);
        BlockPos pad = dev.m_20183_().m_7918_(3, 0, 3);
        assertEquals(Blocks.f_50652_, level.m_8055_(pad).m_60734_(), "the preview stands next to the operator");
        // pad is the hut's corner: (0, 0, 5) is the row just past its south wall, marked as the
        // road side, and (2, 1, 4) is the door cell, open at 0°.
        assertEquals(Blocks.f_50074_, level.m_8055_(pad.m_7918_(0, 0, 5)).m_60734_(), "the road side is marked in gold");
        assertEquals(Blocks.f_50016_, level.m_8055_(pad.m_7918_(2, 1, 4)).m_60734_(), "the entrance faces the road");

        // One rotate turns the base by 90° and puts a wall where the door was; three more bring it
        // to 360°, which is 0° again, the facing accept records.
        assertTrue(run("/vrtest rotate").contains("Base facing now 90°"));
        assertEquals(Blocks.f_50705_, level.m_8055_(pad.m_7918_(2, 1, 4)).m_60734_(), "turned, a wall faces the road");
        run("/vrtest rotate");
        run("/vrtest rotate");
        run("/vrtest rotate");
        assertTrue(run("/vrtest accept").contains("Verified: " + shed + " (facing 0°)"));
        StructureMeta m = StructureMetaStore.getVerified(shed);
        // Verifying stores the hut's width, height and depth: 5, 4 and 5.
        assertEquals(List.of(5, 4, 5), List.of(m.width, m.height, m.depth));
        assertEquals(Blocks.f_50016_, level.m_8055_(pad).m_60734_(), "the preview is cleared");
        assertEquals(Blocks.f_50069_, level.m_8055_(pad.m_7918_(1, 0, 1)).m_60734_(), "the block under the preview is back");

        // A fresh preview can be refused, which leaves the key unverified; a third preview,
        // rotated once and then stopped, puts the stored facing back to 0.
        VRTestCommand.startForKey(dev.m_20203_(), shed);
        assertTrue(run("/vrtest refuse").contains("Not verified"));
        assertFalse(StructureMetaStore.isVerified(shed));
        VRTestCommand.startForKey(dev.m_20203_(), shed);
        run("/vrtest rotate");
        run("/vrtest stop");
        assertEquals(0, StructureMetaStore.get(shed).facing, "stop puts the facing back");
    }
}
