/*
 * Stops and restarts the test server between steps and checks what each stop keeps or drops: a
 * second verify-check preview replacing the first, the treasury and a villager's name across
 * restarts, the road queue, forced chunks, and a faction whose leader leaves it. The tests share
 * one server and run in order. The first two use the world under dir. Test 3 moves to dir/second
 * and leaves a server running there, which tests 4 and 5 then use, and test 5 restarts it once
 * more.
 */
package com.example.villagerecruits;

import com.example.villagerecruits.claim.VillageClaimIntegration;
import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;
import com.example.villagerecruits.structures.RoadPlacer;
import com.example.villagerecruits.structures.meta.StructureMeta;
import com.example.villagerecruits.structures.meta.StructureMetaStore;
import com.example.villagerecruits.structures.workers.VillageBuilderManager;
import com.example.villagerecruits.world.VillageChunkLoader;
import com.talhanation.recruits.FactionEvents;
import com.talhanation.recruits.world.RecruitsFaction;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;

import static com.example.villagerecruits.TestWorld.*;
import static org.junit.jupiter.api.Assertions.*;

/** What a stop and a restart keep or drop: previews, treasuries, names, the road queue; a leader leaving his villages. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class StopAndRestartTest {
    @TempDir
    static Path dir;

    @BeforeAll
    static void startAndBuild() {
        // The ticks cover one faction scan and one builder pass, so the village and its builder
        // exist before the tests ask for them.
        start(dir);
        village(0, 0);
        tick(VillageFactionManager.SCAN_INTERVAL + VillageBuilderManager.PASS_TICKS);
    }

    @Test
    @Order(1)
    void aSecondVerifyCheckStartLeavesOnlyTheNewPreview() {
        // The verify checks run with a forge entry marked verified in the meta store.
        StructureMeta forge = new StructureMeta("vr_production:forge");
        forge.verified = true;
        StructureMetaStore.put(forge);
        run("/tp 500 64 500");
        run("/vrverifycheck start");
        run("/tp 540 64 500");
        run("/vrverifycheck start");
        // The box around each spot is grown by 16 blocks; nothing may be counted at the first spot
        // once the second start has run.
        assertEquals(0, PartDProductionTest.count(new AABB(new BlockPos(500, 64, 500)).m_82400_(16)), "the first preview is gone");
        assertTrue(PartDProductionTest.count(new AABB(new BlockPos(540, 64, 500)).m_82400_(16)) > 0);
        run("/vrverifycheck stop");
        run("/tp 0.5 64 0.5");
    }

    @Test
    @Order(2)
    void treasuryAndNamesAreTheSameAfterRestartsWithoutTicks() {
        run("/givepoints 500");
        int treasury = VillageFactionManager.getFaction("village_0_0").economyPoints;
        assertTrue(run("/vrvillagers").contains("Village Builder"));
        // Two stop-and-start cycles, each followed by a single tick, so any drift in the treasury
        // or the builder's name would have to come from the save and load alone.
        for (int i = 0; i < 2; i++) {
            server.stopServer();
            start(dir);
            tick(1);
        }
        assertEquals(treasury, VillageFactionManager.getFaction("village_0_0").economyPoints);
        assertTrue(run("/vrvillagers").contains("Village Builder"), "the builder keeps its name");
    }

    @Test
    @Order(3)
    void aHalfLaidRoadIsDroppedWhenTheServerStops() {
        server.stopServer();
        // A fresh world directory, so a village is placed and scanned anew there.
        start(dir.resolve("second"));
        village(0, 0);
        // Ticks one at a time, for up to three scan intervals, and stops as soon as a road is
        // being laid.
        for (int i = 0; i < VillageFactionManager.SCAN_INTERVAL * 3 && !RoadPlacer.isBusy(); i++) tick(1);
        assertTrue(RoadPlacer.isBusy());
        server.stopServer();
        assertFalse(RoadPlacer.isBusy(), "nothing is left to lay in the next world");
        // A server is left running in dir/second for the tests that follow.
        start(dir.resolve("second"));
    }

    @Test
    @Order(4)
    void aLeaderLeavingAFactionWithVillagesLeavesItToACaretaker() {
        run("/recruits faction create guild");
        BlockPos hall = new BlockPos(-300, 64, 0);
        // The guild gets a village claim before its leader leaves, which is the case where the
        // faction is handed over instead of disbanded.
        VillageClaimIntegration.createVillageClaimAt(level, VillageFactionManager.getOrCreate("guild"), hall);
        run("/recruits faction leave");
        RecruitsFaction guild = FactionEvents.recruitsFactionManager.getFactionByStringID("guild");
        assertNotNull(guild, "the faction is not disbanded");
        assertEquals(VillageFactionManager.FAKE_OWNER, guild.getTeamLeaderUUID());
        assertEquals("guild", VillageClaimIntegration.getFactionIdAtClaimCenter(level, hall));
        assertNull(dev.m_5647_());
    }

    @Test
    @Order(5)
    void aTimedChunkHoldEndsWithTheServer() {
        BlockPos far = new BlockPos(3000, 64, 0);
        // A timed hold of 6000 ticks, far from the village, so nothing else keeps that chunk
        // forced.
        VillageChunkLoader.hold(level, far, 6000, "test");
        assertTrue(level.m_143340_(far));
        server.stopServer();
        start(dir.resolve("second"));
        // One tick after the restart gives the new server a chance to apply, or fail to apply, any
        // leftover forced chunk.
        tick(1);
        assertFalse(level.m_143340_(far), "no chunk stays forced with no hold to release it");
    }
}
