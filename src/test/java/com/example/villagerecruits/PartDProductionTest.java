/*
 * Writes a structure meta config marking the forge verified, plus a datapack holding a mill meta,
 * then builds a village at (0, 0) and runs ordered production tests on its faction f. Test 1
 * creates the mine, farm and forge sites that later tests rely on for their chests, offline yield,
 * worker salvage and the built-plot count. The tests then cover the boost broadcasts,
 * spawn-protection diagnosis, a player guild's build consent and auto orders, storage marking, and
 * the structure review that de-verifies the forge. The player's position carries between tests,
 * such as standing at −300 after test 7, which test 8's chest placement relies on.
 */
package com.example.villagerecruits;

import com.example.villagerecruits.claim.VillageClaimIntegration;
import com.example.villagerecruits.economy.VillageEconomySystem;
import com.example.villagerecruits.economy.materials.ResourceFamily;
import com.example.villagerecruits.faction.PlayerAutoOrders;
import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;
import com.example.villagerecruits.structures.cityplan.CityPlan;
import com.example.villagerecruits.structures.cityplan.CityPlanManager;
import com.example.villagerecruits.structures.cityplan.Plot;
import com.example.villagerecruits.structures.meta.StructureMetaStore;
import com.example.villagerecruits.structures.production.ProductionSubtype;
import com.example.villagerecruits.structures.production.VRMinerShaftGoal;
import com.example.villagerecruits.structures.production.VillageProductionManager;
import com.example.villagerecruits.structures.workers.PlayerBuildConsent;
import com.talhanation.workers.entities.AbstractWorkerEntity;
import com.talhanation.workers.entities.MinerEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.server.Main;
import net.minecraft.world.Container;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static com.example.villagerecruits.TestWorld.*;
import static org.junit.jupiter.api.Assertions.*;

/** Part D: production sites, boost, stock, storage, spawn-protection diagnostics, build consent, structure review. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PartDProductionTest {
    @TempDir
    static Path dir;
    /**
     * Village centre, with the three production anchors 40 blocks out on the diagonals.
     */
    static final BlockPos A = new BlockPos(0, 64, 0);
    static final BlockPos MINE = new BlockPos(40, 64, -40), FARM = new BlockPos(-40, 64, 40), FORGE = new BlockPos(40, 64, 40);
    static VillageFaction f;

    @BeforeAll
    static void startAndBuild() throws Exception {
        // Written before start so it is loaded. Test 9 reads the file back to see the forge
        // de-verified and the mill left out.
        Path meta = dir.resolve("config/village_recruits/structure_meta.json");
        Files.createDirectories(meta.getParent());
        Files.writeString(meta, "{\"vr_production:forge\": {\"verified\": true, \"type\": \"PRODUCTION\", \"subtype\": \"forge\"}}");
        Path pack = dir.resolve("world/datapacks/t");
        Files.createDirectories(pack.resolve("data/t/vr_structure_meta"));
        Files.writeString(pack.resolve("pack.mcmeta"), "{\"pack\":{\"pack_format\":15,\"description\":\"t\"}}");
        // Meta from a datapack, kept apart from the config file.
        Files.writeString(pack.resolve("data/t/vr_structure_meta/mill.json"), "{\"key\":\"t:mill\"}");
        start(dir);
        noBuilders();
        village(0, 0);
        tick(VillageFactionManager.SCAN_INTERVAL);
        f = VillageFactionManager.getFaction("village_0_0");
    }

    /** A production plot of the village's plan, built, its street to the south. */
    static void builtPlot(BlockPos anchor, ProductionSubtype sub) {
        // Adds a built 9 by 9 plot to the plan at A, with its street 10 blocks south; the next
        // production pass makes it a site.
        CityPlan plan = CityPlanManager.ensurePlan(level, f, A);
        Plot p = new Plot(anchor, 9, 9, sub.structureKey, 0, anchor.m_7918_(0, 0, 10), -1);
        p.built = true;
        plan.plots.add(p);
    }

    /**
     * Adds the site's chest offset to its anchor. It works only once a pass has put the site in
     * SITES.
     */
    static BlockPos chestOf(BlockPos anchor) {
        int[] r = VillageProductionManager.SITES.get(anchor).chestRel;
        return anchor.m_7918_(r[0], r[1], r[2]);
    }

    static Item item(String path) {
        return ForgeRegistries.ITEMS.getValue(new ResourceLocation("minecraft", path));
    }

    /**
     * Renders each message from index from. It returns a list so the last broadcast can be checked
     * on its own.
     */
    static List<String> broadcasts(int from) {
        List<String> out = new ArrayList<>();
        for (int i = from; i < dev.chatLog().size(); i++) out.add(Main.render(dev.chatLog().get(i)));
        return out;
    }

    @Test
    @Order(1)
    void d12_builtProductionPlotsBecomeSitesRunByTheirWorkers() {
        builtPlot(MINE, ProductionSubtype.MINE);
        builtPlot(FARM, ProductionSubtype.FARM);
        builtPlot(FORGE, ProductionSubtype.FORGE);
        // This villager near the farm is the one expected to receive bread.
        run("/summon minecraft:villager -36 64 36");
        tick(VillageProductionManager.PASS_TICKS);
        assertEquals(3, VillageProductionManager.sitesOf(f.id).size());
        assertTrue(VillageProductionManager.hasSiteOfSubtype(f.id, ProductionSubtype.FORGE));
        assertNull(VillageProductionManager.SITES.get(FORGE).workerId, "the forge works without a worker");

        MinerEntity miner = (MinerEntity) level.m_8791_(VillageProductionManager.SITES.get(MINE).workerId);
        // The miner belongs to the faction's fake owner and is on the faction's team.
        assertEquals(VillageFactionManager.FAKE_OWNER, miner.getOwnerUUID());
        assertEquals(f.id, miner.m_5647_().m_5758_());
        assertTrue(miner.f_21345_.m_148105_().stream().anyMatch(g -> g.m_26015_() instanceof VRMinerShaftGoal));
        Villager hungry = level.m_6443_(Villager.class, new AABB(FARM).m_82400_(8), v -> true).get(0);
        // Three ore blocks form a vein off the shaft that rises by one, so the miner has to climb
        // to finish it.
        BlockPos[] vein = {MINE.m_7918_(1, -3, 1), MINE.m_7918_(2, -3, 1), MINE.m_7918_(2, -2, 1)}; // off the shaft, then up
        for (BlockPos ore : vein) level.m_7731_(ore, Blocks.COAL_ORE.m_49966_(), 3);
        int t = 0;
        // Ticks one at a time until the top ore block is gone, checking at every tick that the
        // block at the miner's feet is not solid.
        for (; t < 400 && !level.m_8055_(vein[2]).m_60795_(); t++) {
            tick(1);
            BlockPos feet = miner.m_20183_();
            assertFalse(level.m_8055_(feet).m_60838_(level, feet), "following the vein up, the miner is not put inside rock");
        }
        assertTrue(t < 400, "the vein is mined out");
        // Tops up to 400 ticks in total, whatever t the vein took.
        tick(400 - t);
        assertTrue(level.m_8055_(MINE.m_7918_(0, -3, 0)).m_60795_() || level.m_8055_(MINE.m_7918_(0, -3, 1)).m_60795_(), "the shaft goes down");
        assertTrue(miner.getInventory().m_18947_(item("dirt")) > 0, "the miner keeps what it digs");
        // The farmer delivered three of the item to the villager near the farm.
        assertEquals(3, hungry.m_35311_().m_18947_(Items.f_42406_), "the farmer brought bread");

        miner.m_146870_();
        // After one pass the site still keeps the dead miner's id, which no longer resolves. A new
        // miner appears only after WORKER_RESPAWN_TICKS.
        tick(VillageProductionManager.PASS_TICKS);
        assertNull(level.m_8791_(VillageProductionManager.SITES.get(MINE).workerId));
        tick((int) VillageProductionManager.WORKER_RESPAWN_TICKS);
        assertTrue(level.m_8791_(VillageProductionManager.SITES.get(MINE).workerId) instanceof MinerEntity, "a new miner");
    }

    @Test
    @Order(2)
    void d7_grantFillsTheProductionChestsWhenTheVillageHasNoWarehouse() {
        // With no warehouse, granted materials fall back to the production chests, so one chest is
        // placed at each site.
        for (BlockPos site : List.of(MINE, FARM, FORGE)) {
            BlockPos c = chestOf(site);
            run("/setblock " + c.m_123341_() + " " + c.m_123342_() + " " + c.m_123343_() + " minecraft:chest");
        }
        assertTrue(run("/vrstock grant wood 64").contains("+64 WOOD (items in the chests)"));
        int logs = 0;
        for (BlockPos site : List.of(MINE, FARM, FORGE))
            logs += ((Container) level.m_7702_(chestOf(site))).m_18947_(item("oak_planks"));
        // The 64 planks are spread over the three chests and are summed here.
        assertEquals(64, logs);
        assertTrue(run("/vrstock").contains("WOOD=64"));
        String sites = run("/vrstock sites");
        assertTrue(sites.contains("FALLBACK production chests, 3 chests"), sites);
        assertTrue(sites.contains("MINE @ 40, 64, -40 [loaded] worker alive"), sites);
        // Yaw 0 and pitch 90 aim at the bell at the centre for the classify query.
        dev.m_146922_(0f);
        dev.m_146926_(90f); // look down at the bell underfoot
        String cl = run("/vrstock classify");
        assertTrue(cl.contains("minecraft:bell → FREE"), cl);
    }

    @Test
    @Order(3)
    void d12_sitesOutOfReachYieldAbstractlyAfterTheGraceAndTheForgeSmelts() {
        // 200 blocks away the sites are out of reach. The first pass reports the grace period, and
        // after grace plus one cycle they yield abstractly once.
        run("/tp 200 64 0");
        tick(VillageProductionManager.PASS_TICKS);
        assertTrue(run("/vrstock sites").contains("grace period, no income"));
        int stone = f.materials.getOrDefault(ResourceFamily.STONE, 0);
        tick((int) VillageEconomySystem.OFFLINE_GRACE_TICKS + VillageEconomySystem.CYCLE_TICKS);
        assertTrue(run("/vrstock sites").contains("[offline→abstract]"));
        assertEquals(stone + 2, f.materials.get(ResourceFamily.STONE), "one mine credit: two cobblestone");
        assertEquals(2, f.oreCounts.get("food_grain"));
        // The mine's raw iron is smelted by the forge, so the raw count is 0 and ingots are 1.
        assertEquals(1, f.oreCounts.get("iron_ingot"), "the forge smelted the mine's raw iron");
        assertEquals(0, f.oreCounts.get("minecraft:raw_iron"));
    }

    @Test
    @Order(4)
    void d6_boostAnnouncesStartAndEndAndCreditsEverySecond() {
        // Baselines are taken before activation so every gain can be compared.
        int from = dev.chatLog().size(), money = f.economyPoints, stone = f.materials.get(ResourceFamily.STONE);
        assertTrue(run("/vrboost").contains("=== VILLAGE BOOST ACTIVATED ==="));
        tick(20 * 60);
        // Two a second over 60 seconds would be 120; the assertion asks for at least 100.
        assertTrue(f.materials.get(ResourceFamily.STONE) >= stone + 100, "two stone a second");
        assertTrue(f.economyPoints > money, "the ledger's villagers pay every second");
        assertTrue(run("/vrboost").contains("RENEWED"));
        // After the renewal, 6000 ticks let the boost run out. The end must be the last broadcast
        // and appear only once.
        tick(6000);
        List<String> said = broadcasts(from);
        assertTrue(said.stream().anyMatch(s -> s.contains("village_0_0 is boosted")), said.toString());
        assertTrue(said.stream().anyMatch(s -> s.contains("village_0_0 boost: +")), said.toString());
        assertEquals("[Village] The boost of village_0_0 has ended.", said.get(said.size() - 1));
        assertEquals(1, said.stream().filter(s -> s.contains("has ended")).count());
    }

    @Test
    @Order(5)
    void d12_workerLootIsSalvagedIntoTheStock() {
        // Returning loads the site again, so the live miner can be found.
        run("/tp 0 64 0");
        tick(VillageProductionManager.PASS_TICKS);
        AbstractWorkerEntity miner = (AbstractWorkerEntity) level.m_8791_(VillageProductionManager.SITES.get(MINE).workerId);
        int iron = f.oreCounts.get("iron_ingot");
        // An iron sword in slot 8 is salvaged at the next pass. It empties the slot and adds one
        // ingot, half of its two.
        miner.getInventory().m_6836_(8, new ItemStack(Items.f_42383_));
        tick(VillageProductionManager.PASS_TICKS);
        assertTrue(miner.getInventory().m_8020_(8).m_41619_());
        assertEquals(iron + 1, f.oreCounts.get("iron_ingot"), "an iron sword: 2 ingots at half rate");
    }

    @Test
    @Order(6)
    void d9_spawnProtectionDiagnosisSeesTheBuiltPlots() {
        String out = run("/vrspawnprotect");
        assertTrue(out.contains("id=village_0_0 [CAPITALE]"), out);
        // The counts of 3 match the three plots built in test 1.
        assertTrue(out.contains("costruiti=3 conAnchor=3"), out);
        assertTrue(out.contains("VERDETTO: questo punto È protetto"), out);
    }

    @Test
    @Order(7)
    void d10_buildConsentAndAutoOrdersOfAPlayerVillage() {
        BlockPos hall = new BlockPos(-300, 64, 0);
        // Creates a player faction and claims a village hall for it. Consent is then turned on and
        // off by explicit coordinates and by ~ at the player's position.
        run("/recruits faction create guild");
        VillageClaimIntegration.createVillageClaimAt(level, VillageFactionManager.getOrCreate("guild"), hall);
        assertTrue(run("/vrbuildconsent on -300 64 0").contains("I'll start building"));
        assertTrue(PlayerBuildConsent.isEnabled(level, hall));
        run("/tp -300 64 0");
        assertTrue(run("/vrbuildconsent off ~ ~ ~").contains("I won't build anything"));
        assertFalse(PlayerBuildConsent.isEnabled(level, hall));
        // (0, 64, 0) is the AI village's centre, which is not a player village, so consent is
        // refused.
        assertTrue(run("/vrbuildconsent on 0 64 0").contains("No player-faction village at that center."));

        // The AI village may attack without any setting. The guild may not until setAttack, and
        // expansion stays off.
        assertTrue(PlayerAutoOrders.allowsAutoAttack(level, f.id, A), "AI villages always may");
        assertFalse(PlayerAutoOrders.allowsAutoAttack(level, "guild", hall));
        PlayerAutoOrders.setAttack(level, hall, true);
        assertTrue(PlayerAutoOrders.allowsAutoAttack(level, "guild", hall));
        assertFalse(PlayerAutoOrders.allowsAutoExpand(level, "guild", hall));
    }

    @Test
    @Order(8)
    void d8_setStorageMarksTheChestLookedAt() {
        // The player is still at (−300, 64, 0) from the previous test. Facing south at pitch 0, it
        // looks at this chest at eye height.
        run("/setblock -300 65 3 minecraft:chest");
        dev.m_146922_(0f);
        dev.m_146926_(0f); // looking south at eye height
        assertTrue(run("/vrsetstorage add").contains("This chest is now village storage (1 designated here)"));
        // A second add reports that the chest is already marked, and remove unmarks it. Looking
        // straight up finds no chest.
        assertTrue(run("/vrsetstorage add").contains("already"));
        assertTrue(run("/vrsetstorage remove").contains("no longer the village storage"));
        dev.m_146926_(-90f);
        assertTrue(run("/vrsetstorage add").contains("Look at a chest"));
    }

    @Test
    @Order(9)
    void d11_verifyCheckPreviewsRotatesAndDeVerifies() throws Exception {
        // The review area is far from the village, with a block placed where the preview will
        // stand.
        run("/tp 500 64 500");
        run("/setblock 505 64 505 minecraft:stone");
        String out = run("/vrverifycheck");
        // Only the forge is verified, so the review holds one structure.
        assertTrue(out.contains("1 verified structures to review"), out);
        AABB pad = new AABB(new BlockPos(500, 64, 500)).m_82400_(16);
        assertTrue(count(pad) > 0, "the forge preview stands next to the player");
        assertTrue(run("/vrverifycheck rotate").contains("Road facing west"));
        assertTrue(run("/vrverifycheck status").contains("road: west"));
        out = run("/vrverifycheck refuse");
        assertTrue(out.contains("de-verified and saved: vr_production:forge") && out.contains("=== Done ==="), out);
        assertFalse(StructureMetaStore.isVerified("vr_production:forge"));
        // Refusing saves the config with the forge unverified, while the datapack's mill meta
        // stays loaded but is not written there.
        String config = Files.readString(dir.resolve("config/village_recruits/structure_meta.json"));
        assertTrue(config.contains("\"verified\": false"));
        assertNotNull(StructureMetaStore.get("t:mill"));
        assertFalse(config.contains("t:mill"), "a datapack's meta stays out of the config");
        assertEquals(0, count(pad), "the preview is cleared");
        // The block placed at (505, 64, 505) before the preview is there again.
        assertEquals(Blocks.f_50069_, level.m_8055_(new BlockPos(505, 64, 505)).m_60734_(), "the block under the preview is back");
    }

    /**
     * Tallies blocks of one kind across the box's x and z, with y fixed from 60 to 72 whatever the
     * box's height; test 9 uses it to see the preview appear and disappear.
     */
    static int count(AABB box) {
        int n = 0;
        for (int x = (int) box.f_82288_; x <= box.f_82291_; x++)
            for (int y = 60; y <= 72; y++)
                for (int z = (int) box.f_82290_; z <= box.f_82293_; z++)
                    if (level.m_8055_(new BlockPos(x, y, z)).m_60713_(Blocks.f_50222_)) n++;
        return n;
    }
}
