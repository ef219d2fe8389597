/*
 * Builds a world from a small datapack that defines two special faction types. It holds a knights
 * faction with a capital and four colonies, a mages faction with two centres, and a player faction
 * "guild" with build consent and a storage chest, plus tower footprint and builder records written
 * straight into memory. The first test restarts the server and compares what comes back from disk.
 * The later tests make each special faction lose its capital and check how centres, claims, plans,
 * units, ledgers and banners are divided. All tests share the static positions and faction ids,
 * and the server stops once after the last test.
 */
package com.example.villagerecruits;

import com.example.villagerecruits.claim.VillageClaimIntegration;
import com.example.villagerecruits.config.VRConfig;
import com.example.villagerecruits.data.TowerFootprintSaveData;
import com.example.villagerecruits.data.VillageBuilderSaveData;
import com.example.villagerecruits.economy.materials.PlayerStorageChest;
import com.example.villagerecruits.faction.FactionSplitManager;
import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;
import com.example.villagerecruits.npcgroups.VillageNPCGroupManager;
import com.example.villagerecruits.structures.TowerFootprint;
import com.example.villagerecruits.structures.cityplan.CityPlanManager;
import com.example.villagerecruits.structures.workers.PlayerBuildConsent;
import com.example.villagerecruits.structures.workers.VillageBuilderManager;
import com.talhanation.recruits.FactionEvents;
import com.talhanation.recruits.entities.AbstractRecruitEntity;
import com.talhanation.workers.entities.AbstractWorkerEntity;
import com.talhanation.workers.init.ModEntityTypes;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import static com.example.villagerecruits.TestWorld.*;
import static org.junit.jupiter.api.Assertions.*;

/** Part E: the world's village data survives a restart, /vr spawner switch, a faction that loses its capital splits. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PartEWorldTest {
    @TempDir
    static Path dir;
    /**
     * The centres sit 80 blocks apart on a grid (-66, 14, 94), so each village keeps its own
     * ground.
     */
    static final BlockPos CAPITAL = new BlockPos(14, 64, 14), M_CAPITAL = new BlockPos(94, 64, 94), M_COLONY = new BlockPos(-66, 64, 94);
    static final BlockPos HALL = new BlockPos(-66, 64, -66);
    static final List<BlockPos> COLONIES = List.of(new BlockPos(94, 64, 14), new BlockPos(14, 64, 94),
            new BlockPos(-66, 64, 14), new BlockPos(14, 64, -66));
    /**
     * The ids follow "village_" plus the capital's x and z.
     */
    static final String K = "village_14_14", M = "village_94_94";
    /**
     * A random id is put into the capital's builder record, so the first test can check that
     * exactly this id is read back after the restart.
     */
    static final UUID BUILDER = UUID.randomUUID();

    /**
     * Writes a one-file datapack under world/datapacks/p. For example, pack("knights") writes
     * data/t/vr_factions/knights.json with a name pool holding only "knights". Both packs share
     * the same root, and each call rewrites pack.mcmeta.
     */
    static void pack(String name) throws Exception {
        Path root = dir.resolve("world/datapacks/p");
        Files.createDirectories(root.resolve("data/t/vr_factions"));
        Files.writeString(root.resolve("pack.mcmeta"), "{\"pack\":{\"pack_format\":15,\"description\":\"t\"}}");
        Files.writeString(root.resolve("data/t/vr_factions/" + name + ".json"), "{\"name_pool\":[\"" + name + "\"],\"weight\":1}");
    }

    /** A village of the given type: as the first of its type it is a faction, later ones become its colonies. */
    static void village(String type, BlockPos c) {
        // Runs /vrspecial next with the type before placing the village, then waits one scan
        // interval so the village is found before the next one is made.
        run("/vrspecial next t:" + type);
        TestWorld.village(c.m_123341_(), c.m_123343_());
        tick(VillageFactionManager.SCAN_INTERVAL);
    }

    @BeforeAll
    static void build() throws Exception {
        // Both packs are written before start, so they are on disk when the world is first loaded.
        pack("knights");
        pack("mages");
        start(dir);
        VRConfig.COMMON.SPECIAL_FACTION_CHANCE.set(0.0);
        VRConfig.COMMON.POPULATION_CAP_ENABLED.set(false); // its cycle would sell the next village's villagers before they are found
        village("knights", CAPITAL);
        for (BlockPos c : COLONIES) village("knights", c);
        village("mages", M_CAPITAL);
        village("mages", M_COLONY);
        tick(VillageFactionManager.SCAN_INTERVAL); // the capitals' city plans
        run("/givepoints 50");
        // a player village: build consent on and a storage chest
        run("/recruits faction create guild");
        // Creates the guild's claim at HALL. The consent, chest and /vrsetstorage steps that
        // follow are all done at that spot.
        VillageClaimIntegration.createVillageClaimAt(level, VillageFactionManager.getOrCreate("guild"), HALL);
        run("/vrbuildconsent on -66 64 -66");
        run("/tp -66 64 -66");
        run("/setblock -66 65 -63 minecraft:chest");
        dev.m_146922_(0f);
        dev.m_146926_(0f);
        run("/vrsetstorage add");
        run("/tp 0.5 64 0.5");
        // These records are written into memory directly, and the first test clears the in-memory
        // maps before restarting. They can only reach that test through TowerFootprintSaveData and
        // VillageBuilderSaveData.
        TowerFootprint.BY_CENTER.put(CAPITAL.m_121878_(), new TowerFootprint.Print(7, 7, 64, 7, 12, 7, new long[]{-1L}));
        TowerFootprintSaveData.get(level).m_77762_();
        VillageBuilderManager.BuilderRecord builder = new VillageBuilderManager.BuilderRecord();
        builder.builderId = BUILDER;
        VillageBuilderManager.BUILDERS.put(CAPITAL, builder);
        VillageBuilderSaveData.get(level).m_77762_();
    }

    @AfterAll
    static void leave() {
        server.stopServer();
    }

    @Test
    @Order(1)
    void e1_restartKeepsFactionsPlansAndVillages() {
        VillageFaction k = VillageFactionManager.getFaction(K);
        // The colonies must come back in the same order they were founded.
        assertEquals(COLONIES, k.additionalCenters);
        String report = run("/vrvillages");
        assertTrue(report.contains("Total Villages: 3"), report);
        int factions = VillageFactionManager.getAllFactions().size();
        long seed = CityPlanManager.getByCenter(CAPITAL).seed;
        int roads = CityPlanManager.getByCenter(COLONIES.get(0)).roads.size();
        assertTrue(PlayerBuildConsent.isEnabled(level, HALL));
        assertEquals(1, PlayerStorageChest.countOf(HALL.m_121878_()));

        // The report, faction count, seed and road count are taken before the stop, so they can be
        // compared with what is read from disk.
        server.stopServer();
        // what only the save holds: a new game process starts without these
        TowerFootprint.reset();
        VillageBuilderManager.BUILDERS.clear();
        PlayerStorageChest.BY_CENTER.clear();
        PlayerBuildConsent.ENABLED.clear();
        start(dir);

        assertEquals(report, run("/vrvillages"), "the same villages, population, treasuries and centres");
        VillageFaction back = VillageFactionManager.getFaction(K);
        // A different object proves the faction was rebuilt from the save.
        assertNotSame(k, back, "read back from the save, not left over in memory");
        assertEquals(COLONIES, back.additionalCenters);
        assertEquals(k.economyPoints, back.economyPoints);
        assertEquals(k.recruits, back.recruits);
        assertEquals("knights", back.specialName);
        assertEquals(factions, VillageFactionManager.getAllFactions().size());
        assertEquals(seed, CityPlanManager.getByCenter(CAPITAL).seed);
        assertEquals(roads, CityPlanManager.getByCenter(COLONIES.get(0)).roads.size());
        assertEquals(K, CityPlanManager.getByCenter(COLONIES.get(0)).factionId);
        assertNotNull(TowerFootprint.of(CAPITAL));
        assertEquals(BUILDER, VillageBuilderManager.BUILDERS.get(CAPITAL).builderId);
        assertTrue(PlayerBuildConsent.isEnabled(level, HALL));
        assertEquals(1, PlayerStorageChest.countOf(HALL.m_121878_()));
        // The claim at the fourth colony, 14, -66, still names K after the restart.
        assertEquals(K, VillageClaimIntegration.getFactionIdAtClaimCenter(level, COLONIES.get(3)));
    }

    @Test
    @Order(3)
    void e7_capitalLostSplitsTheFaction() {
        VillageFaction k = VillageFactionManager.getFaction(K);
        List<AbstractRecruitEntity> soldiers = new ArrayList<>();
        List<AbstractWorkerEntity> workers = new ArrayList<>();
        // Each colony gets a banner at x + 2, a recruit at x + 1 and a miner at x - 2, all owned
        // by K, plus a villager ledger entry of 3. The loop below checks that each of these
        // follows the colony to its new owner.
        for (BlockPos c : COLONIES) {
            run("/setblock " + (c.m_123341_() + 2) + " 64 " + c.m_123343_() + " minecraft:white_banner[rotation=4]");
            run("/summon recruits:recruit " + (c.m_123341_() + 1) + " 64 " + c.m_123343_()); // joins the colony's group
            soldiers.add(level.m_45976_(AbstractRecruitEntity.class, new AABB(c.m_7918_(1, 0, 0))).get(0));
            AbstractWorkerEntity w = ModEntityTypes.MINER.get().m_20615_(level); // a village worker, as production hires one
            w.setOwnerUUID(Optional.of(VillageFactionManager.FAKE_OWNER));
            w.m_7678_(c.m_123341_() - 2, 64, c.m_123343_(), 0f, 0f);
            level.m_6188_().m_6546_(w.m_6302_(), level.m_6188_().m_83489_(K));
            level.m_7967_(w);
            workers.add(w);
            k.centerVillagerLedger.put(VillageFaction.centerKey(c), 3);
        }
        // The capital's claim goes to M first, so onCapitalLost sees the capital already held by
        // another faction.
        VillageClaimIntegration.transferCenterClaimOwner(level, CAPITAL, M); // the conqueror takes the capital
        FactionSplitManager.onCapitalLost(level, k);

        // K has five villages and survives as the same object; a colony takes over as its locked
        // capital.
        assertSame(k, VillageFactionManager.getFaction(K), "five villages: the faction keeps going");
        assertTrue(COLONIES.contains(k.center) && k.centerLocked, "a colony is its new capital");
        Set<String> splinters = new HashSet<>();
        for (int i = 0; i < COLONIES.size(); i++) {
            BlockPos c = COLONIES.get(i);
            String owner = VillageClaimIntegration.getFactionIdAtClaimCenter(level, c);
            VillageFaction f = VillageFactionManager.getFaction(owner);
            assertTrue(c.equals(f.center) || f.additionalCenters.contains(c), c + " belongs to " + owner);
            assertEquals(owner, CityPlanManager.getByCenter(c).factionId);
            assertTrue(VillageNPCGroupManager.findVillageGroupNear(level, owner, c, 8).members.contains(soldiers.get(i).m_20148_()));
            assertEquals(owner, soldiers.get(i).m_5647_().m_5758_());
            assertEquals(owner, workers.get(i).m_5647_().m_5758_());
            assertEquals(3, f.centerVillagerLedger.get(VillageFaction.centerKey(c)));
            // Reads the banner block's registry path, such as "white_banner", without the
            // namespace.
            String banner = ForgeRegistries.BLOCKS.getKey(level.m_8055_(c.m_7918_(2, 0, 0)).m_60734_()).m_135815_();
            // Colonies that K keeps keep the white banner. A colony that splits off gets its new
            // faction's unit colour, and the rotation=4 state is checked to be unchanged.
            if (owner.equals(K)) {
                assertEquals("white_banner", banner);
                continue;
            }
            splinters.add(owner);
            assertTrue(owner.startsWith("village_split_"), owner);
            assertFalse(k.additionalCenters.contains(c) || k.recruits.contains(soldiers.get(i).m_20148_()));
            assertTrue(COLONIES.contains(f.center) && f.centerLocked);
            DyeColor color = DyeColor.m_41053_(FactionEvents.recruitsFactionManager.getFactionByStringID(owner).getUnitColor());
            assertEquals(color.m_41065_() + "_banner", banner);
            assertTrue(level.m_8055_(c.m_7918_(2, 0, 0)).toString().contains("rotation=4"));
        }
        // The four colonies form 2 or 3 clusters, and the first stays with K, so there are 1 or 2
        // splinters. The chat count includes K: with 2 splinters the message reads "shattered into
        // 3 rival factions".
        assertTrue(splinters.size() == 1 || splinters.size() == 2, "2 or 3 clusters, the first stays");
        String collapse = "shattered into " + (splinters.size() + 1) + " rival factions";
        assertTrue(dev.chatLog().stream().anyMatch(m -> m.getString().contains(collapse)));
    }

    @Test
    @Order(4)
    void e7_lastCentreBecomesTheCapital() {
        VillageFaction m = VillageFactionManager.getFaction(M);
        int factions = VillageFactionManager.getAllFactions().size();
        // M has only its capital and one colony. Once K takes the capital, the colony becomes M's
        // locked capital, no centres are left over, and no new faction is made.
        VillageClaimIntegration.transferCenterClaimOwner(level, M_CAPITAL, K);
        FactionSplitManager.onCapitalLost(level, m);
        assertEquals(M_COLONY, m.center);
        assertTrue(m.additionalCenters.isEmpty() && m.centerLocked);
        assertEquals(factions, VillageFactionManager.getAllFactions().size(), "no split");
    }
}
