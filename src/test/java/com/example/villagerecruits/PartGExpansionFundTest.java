package com.example.villagerecruits;

import com.example.villagerecruits.config.VRConfig;
import com.example.villagerecruits.expansion.VillageExpansionManager;
import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;

import static com.example.villagerecruits.TestWorld.*;
import static org.junit.jupiter.api.Assertions.*;

/** Part G, a natural expansion: the fund pays for a centre, and keeps its points when the centre is refused. */
class PartGExpansionFundTest {
    @TempDir
    static Path dir;

    @Test
    void aRefusedNaturalExpansionKeepsItsPoints() {
        start(dir);
        noBuilders();
        village(10, 10);
        tick(VillageFactionManager.SCAN_INTERVAL);
        VillageFaction f = VillageFactionManager.getFaction("village_10_10");
        assertTrue(run("/givepoints 1200").contains("expansion=1200"));
        // Steps to one tick past the next multiple of 6000 on that counter, so the expansion check
        // runs exactly once. At 4500 it ticks 1501 and lands on 6001.
        tick(6000 - server.m_129921_() % 6000 + 1);
        // 1200 were granted and 200 remain, so the settlers set out with a 1000-point centre.
        assertEquals(200, f.expansionPoints, "the settlers set out, paid from the fund");

        VRConfig.COMMON.EXPANSION_MIN_DISTANCE.set(10000); // meanwhile their spot has come too close to a centre
        tick(1200);
        assertEquals(1, VillageFactionManager.getAllCentersOfFaction(f).size(), "no centre founded");
        assertEquals(1200, f.expansionPoints, "the points come back");
        // The config value is static and outlives this test, so the usual 320 is put back.
        VRConfig.COMMON.EXPANSION_MIN_DISTANCE.set(320);
    }
}
