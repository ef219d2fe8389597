/*
 * Drives the in-game building editor through the client test helpers to capture a house and a
 * tower. It then checks four things: the house's verification, a production descriptor joining the
 * pool on reload, the tower standing at a forced new centre with its footprint saved, and the
 * basic villager spawner filling beds. Setup calls noBuilders() and switches the spawner on with a
 * command. The third test stops the server and starts it again on the same directory, so the
 * fourth test runs in the restarted world. @Order keeps this sequence.
 */
package com.example.villagerecruits;

import com.example.villagerecruits.blocks.BasicVillagerSpawnerBlockEntity;
import com.example.villagerecruits.config.VRConfig;
import com.example.villagerecruits.faction.VillageFactionManager;
import com.example.villagerecruits.structures.TowerFootprint;
import com.example.villagerecruits.structures.ingame.InGameStructurePack;
import com.example.villagerecruits.structures.meta.StructureMetaStore;
import com.example.villagerecruits.structures.production.ProductionStructurePool;
import com.example.villagerecruits.structures.production.ProductionSubtype;
import com.example.villagerecruits.structures.workers.WorkerStructureProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.example.villagerecruits.PartHClientTest.click;
import static com.example.villagerecruits.PartHClientTest.title;
import static com.example.villagerecruits.PartHClientTest.type;
import static com.example.villagerecruits.TestWorld.*;
import static org.junit.jupiter.api.Assertions.*;

/** Issue 13: editor buildings are verified and used, editor towers stand at new centres, the villager spawner fills beds. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PartETowerSpawnerTest {
    @TempDir
    static Path dir;

    @BeforeAll
    static void start() {
        TestWorld.start(dir);
        noBuilders();
        run("/vr enable_spawner");
    }

    /** Captures the box between two corners (where Dev stands) in the building editor and saves it. */
    static void capture(String id, String typeLabel, String cornerA, String cornerB) {
        // Each corner button is pressed right after a teleport, because the corners are taken
        // where the player stands. The loop clicks "Next >" with no limit until the screen title
        // reads "Save & Verify", so a screen that never reaches it keeps the loop running.
        run("/vrstructure");
        click("+ Capture a new building");
        type("id", id);
        click(typeLabel);
        click("Next >");
        run("/tp " + cornerA);
        click("Corner A here");
        run("/tp " + cornerB);
        click("Corner B here");
        while (!"Save & Verify".equals(title())) click("Next >");
        click("Save");
    }

    static String blockId(BlockPos pos) {
        // Gives the registry key as text, for example "minecraft:cobblestone", which the
        // assertions compare against.
        return ForgeRegistries.BLOCKS.getKey(level.m_8055_(pos).m_60734_()).toString();
    }

    @Test
    @Order(1)
    void editorHouseStartsItsVerificationAndAcceptVerifiesIt() {
        // Both placed blocks lie inside the captured box, which runs from 40, 64, 40 to 43, 65,
        // 43.
        run("/setblock 40 64 40 minecraft:cobblestone");
        run("/setblock 42 64 42 minecraft:white_bed[facing=east]");
        capture("hut", "▶ House", "40 64 40", "43 65 43");
        PartHClientTest.shown(); // the save result lands, with its Verify button, as the screen draws
        // The chat length is recorded first, so only the messages that arrive after the Verify
        // click are joined and searched.
        int before = dev.chatLog().size();
        click("Verify now  (rotate it against the road)");
        tick(1);
        String chat = String.join("\n", dev.chatLog().subList(before, dev.chatLog().size()).stream().map(c -> c.getString()).toList());
        assertTrue(chat.contains("Verifying §bvr_ingame:hut"), chat);
        assertTrue(run("/vrtest accept").contains("Verified: vr_ingame:hut"));
        assertTrue(StructureMetaStore.isVerified("vr_ingame:hut"));
        assertTrue(WorkerStructureProvider.candidates(level, new BlockPos(0, 64, 0)).stream().anyMatch(c -> c.key.equals("vr_ingame:hut")),
                "villages are offered the verified editor building");
    }

    @Test
    @Order(2)
    void productionDescriptorJoinsThePoolOnReload() throws Exception {
        // The last array minus the origin 100, 64, 100 gives the area asserted below: 101 - 100 =
        // 1, 64 - 64 = 0, 101 - 100 = 1, 105 - 100 = 5, 66 - 64 = 2, 104 - 100 = 4.
        InGameStructurePack.saveDescriptor(server, "mill", "production", List.of(), null, "lumber",
                new int[] {100, 64, 100}, new int[] {101, 64, 101, 105, 66, 104});
        run("/reload");
        // The built-in lumber key stays first, and the editor building is appended after it.
        assertEquals(List.of(ProductionSubtype.LUMBER.structureKey, "vr_ingame:mill"), ProductionStructurePool.keysFor(ProductionSubtype.LUMBER));
        assertArrayEquals(new int[] {1, 0, 1, 5, 2, 4}, ProductionStructurePool.areaOf("vr_ingame:mill"));
    }

    @Test
    @Order(3)
    void editorTowerStandsAtTheForcedCentreRoadsKeepOffAndItsFootprintIsSaved() {
        // A 5 by 5 cobblestone floor runs from 60 to 64, and the marker blocks sit one level above
        // it. The recruit block at 62, 65, 62 is over the floor's middle column.
        for (int x = 60; x <= 64; x++)
            for (int z = 60; z <= 64; z++) run("/setblock " + x + " 64 " + z + " minecraft:cobblestone");
        run("/setblock 62 65 62 recruits:recruit_block");
        run("/setblock 61 65 61 village_recruits:basic_villager_spawner");
        run("/setblock 63 65 61 minecraft:chest");
        run("/setblock 61 65 63 minecraft:white_bed[facing=east]");
        capture("keep", "Tower", "60 64 60", "64 66 64");
        run("/tp 0.5 64 0.5");
        village(10, 10);
        tick(VillageFactionManager.SCAN_INTERVAL);

        // Reads the new centre from the command's reply. Signed numbers are accepted because a
        // centre can lie at negative x or z.
        Matcher m = Pattern.compile("founded a new centre at (-?\\d+), (-?\\d+), (-?\\d+)").matcher(run("/village_force_expand"));
        assertTrue(m.find());
        BlockPos c = new BlockPos(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)));
        assertEquals("recruits:recruit_block", blockId(c.m_7494_()), "the recruit block stands on the centre");
        // The offset -1, +1, -1 from the centre mirrors where the spawner stood in the capture, at
        // 61, 65, 61 against the floor centre 62, 64, 62.
        assertEquals("village_recruits:basic_villager_spawner", blockId(c.m_7918_(-1, 1, -1)));

        // Moves the player 20 blocks along z from the centre and then waits 600 ticks, so the road
        // cross can be laid near the player.
        run("/tp " + c.m_123341_() + " 64 " + (c.m_123343_() + 20));
        tick(600);
        assertEquals("minecraft:dirt_path", blockId(c.m_7918_(0, -1, 3)), "the road cross is laid up to the tower");
        // All 25 floor cells must still be cobblestone with grass below them, which shows the
        // roads stopped at the tower's edge.
        for (int x = -2; x <= 2; x++)
            for (int z = -2; z <= 2; z++) {
                assertEquals("minecraft:cobblestone", blockId(c.m_7918_(x, 0, z)));
                assertEquals("minecraft:grass_block", blockId(c.m_7918_(x, -1, z)));
            }
        TowerFootprint.Print print = TowerFootprint.of(c);
        // The footprint starts 2 blocks before the centre on x and z and measures 5 by 5, the same
        // as the captured floor.
        assertEquals(List.of(c.m_123341_() - 2, c.m_123343_() - 2, 5, 5), List.of(print.minX(), print.minZ(), print.sizeX(), print.sizeZ()));

        // Stopping the server, clearing the in-memory map and starting again on the same directory
        // means the columns can only come back from the saved file.
        server.stopServer();
        TowerFootprint.reset(); // a new game process starts without it
        TestWorld.start(dir);
        assertArrayEquals(print.columns(), TowerFootprint.of(c).columns(), "read back from village_tower_footprints.dat");
        assertTrue(TowerFootprint.isTowerColumn(c));
    }

    @Test
    @Order(4)
    void spawnerAddsVillagersWhileBedsAreFreeAndNotWhenSwitchedOff() {
        VRConfig.COMMON.CONSCRIPTION_ENABLED.set(false); // villagers stay villagers
        run("/tp -100 64 -90");
        // With the two beds added below, the village has four beds and three villagers. One free
        // bed gives 4 villagers after three spawn intervals.
        village(-100, -100); // two beds, three villagers
        run("/setblock -92 64 -100 minecraft:white_bed[facing=east]");
        run("/setblock -92 64 -96 minecraft:white_bed[facing=east]");
        run("/setblock -104 64 -104 village_recruits:basic_villager_spawner");
        AABB around = new AABB(new BlockPos(-104, 64, -104)).m_82377_(48, 24, 48);
        tick(3 * BasicVillagerSpawnerBlockEntity.SPAWN_INTERVAL);
        assertEquals(4, level.m_45976_(Villager.class, around).size(), "one villager per free bed, then no more");

        // A fifth bed is placed while the spawner is off, so the count stays at 4. After switching
        // the spawner back on, one interval brings it to 5.
        run("/setblock -92 64 -92 minecraft:white_bed[facing=east]");
        run("/vr disable_spawner");
        tick(2 * BasicVillagerSpawnerBlockEntity.SPAWN_INTERVAL);
        assertEquals(4, level.m_45976_(Villager.class, around).size());
        run("/vr enable_spawner");
        tick(BasicVillagerSpawnerBlockEntity.SPAWN_INTERVAL);
        assertEquals(5, level.m_45976_(Villager.class, around).size());
    }
}
