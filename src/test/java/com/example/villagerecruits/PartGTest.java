/*
 * Exercises rebellions, expansion, leader commands, the profiler and worker behaviour against one
 * server world that the @BeforeAll method starts once with three scanned villages. The tests run
 * in @Order sequence and share that world's state, so later tests lean on earlier ones: the FB–FC
 * enmity and the three recruits near C set up in order 2 feed the reports of orders 3 and 4, the
 * threshold of 0 left by order 3 lets order 4's outpost rise, and the devs faction founded in
 * order 6 is the one Bob joins in order 7. Each config value a test changes is set back to its
 * default by that test or the next, except the 0 threshold, which order 4 resets after using it.
 * The helpers drive everything through TestWorld's run and tick and then read the faction, claim
 * and diplomacy managers directly.
 */
package com.example.villagerecruits;

import com.example.villagerecruits.assessment.FactionAssessmentManager;
import com.example.villagerecruits.claim.VillageClaimIntegration;
import com.example.villagerecruits.config.VRConfig;
import com.example.villagerecruits.data.RebellionData;
import com.example.villagerecruits.events.FarmerCropSafety;
import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;
import com.example.villagerecruits.expansion.VillageExpansionManager;
import com.example.villagerecruits.npcgroups.VillageNPCGroupManager;
import com.example.villagerecruits.profiler.VRProfiler;
import com.example.villagerecruits.profiler.VillageLoadTracker;
import com.example.villagerecruits.rebellion.RebellionScore;
import com.example.villagerecruits.rebellion.VillageRebellionManager;
import com.talhanation.recruits.FactionEvents;
import com.talhanation.recruits.entities.AbstractRecruitEntity;
import com.talhanation.workers.entities.AbstractWorkerEntity;
import com.talhanation.recruits.world.RecruitsDiplomacyManager.DiplomacyStatus;
import net.minecraft.core.BlockPos;
import net.minecraft.server.Main;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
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
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.example.villagerecruits.TestWorld.*;
import static org.junit.jupiter.api.Assertions.*;

/**
 * Part G: forced and AI rebellions and the player's ask, the rebellion score; forced, delayed and map-chosen
 * expansion; the village leader commands; the lag profiler; villager growth, farmer crop safety, builder resilience.
 * Villages A (10 10), B (110 10) and C (10 110).
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PartGTest {
    /**
     * Static, so JUnit hands one directory to the whole class and every test, including the server
     * restart in order 9, uses the same world files.
     */
    @TempDir
    static Path dir;
    /**
     * Village centres all at y 64; the faction ids below are built as village_x_z from these
     * coordinates, the same pattern the rebel ids follow.
     */
    static final BlockPos A = new BlockPos(10, 64, 10), B = new BlockPos(110, 64, 10), C = new BlockPos(10, 64, 110);
    static final String FA = "village_10_10", FB = "village_110_10", FC = "village_10_110";

    /**
     * Lays n entities out in rows of three: i % 3 shifts x and i / 3 shifts z, so n=4 at 12,12
     * gives 12,12 then 13,12, 14,12 and 12,13.
     */
    static void summon(String type, int n, int x, int z) {
        for (int i = 0; i < n; i++) run("/summon " + type + " " + (x + i % 3) + " 64 " + (z + i / 3));
    }

    /**
     * Collects recruits whose team name equals the given one, after the m_6084_ check; entities
     * with a null team are skipped by the null test before the name is read.
     */
    static List<AbstractRecruitEntity> ofTeam(String team) {
        List<AbstractRecruitEntity> out = new ArrayList<>();
        for (Entity e : level.m_8583_()) {
            // The pattern variable r is used only inside this condition; any non-recruit entity
            // fails the instanceof and is dropped.
            if (e instanceof AbstractRecruitEntity r && r.m_6084_() && r.m_5647_() != null && team.equals(r.m_5647_().m_5758_())) out.add(r);
        }
        return out;
    }

    /**
     * Relations are read per direction, which is why the tests check both a→b and b→a where both
     * matter.
     */
    static DiplomacyStatus relation(String a, String b) {
        return FactionEvents.recruitsDiplomacyManager.getRelation(a, b);
    }

    /**
     * Keeps the full output of the latest forceExpand so a test can check the founding message
     * after the helper has already consumed the output for its own asserts.
     */
    static String expandOut;
    /**
     * Fixed seed so the random angle of the forced spot is the same on every run.
     */
    static final long SEED = 1;

    /** A new centre from /village_force_expand for the faction nearest the player; returns it. */
    static BlockPos forceExpand(BlockPos near, String faction) {
        run("/tp " + near.m_123341_() + " 64 " + near.m_123343_());
        List<BlockPos> before = new ArrayList<>(VillageFactionManager.getFaction(faction).additionalCenters);
        level.f_46441_.m_188584_(SEED); // the spot's angle is drawn at random: fixed, so that the capital keeps room for g2's settlers
        String out = expandOut = run("/village_force_expand");
        // The echo names the faction the command chose, which proves it picked the one nearest the
        // teleported player.
        assertTrue(out.contains("[VR EXP] Espansione forzata avviata per '" + faction + "'."), out);
        List<BlockPos> after = new ArrayList<>(VillageFactionManager.getFaction(faction).additionalCenters);
        after.removeAll(before);
        assertEquals(1, after.size(), out);
        return after.get(0);
    }

    @BeforeAll
    static void startWithThreeVillages() {
        start(dir);
        noBuilders();
        VRConfig.COMMON.SPECIAL_FACTION_CHANCE.set(0.0);
        for (BlockPos c : new BlockPos[]{A, B, C}) {
            run("/tp " + c.m_123341_() + " 64 " + c.m_123343_());
            village(c.m_123341_(), c.m_123343_());
            tick(VillageFactionManager.SCAN_INTERVAL);
        }
        for (String f : new String[]{FA, FB, FC}) assertNotNull(VillageFactionManager.getFaction(f), f);
    }

    @Test
    @Order(1)
    void g1_forcedRebellionSplitsOffABandThatMarchesOnTheVillage() {
        run("/tp 10 64 10");
        summon("recruits:recruit", 4, 12, 12);
        String out = run("/village_force_rebel 0.5");
        assertTrue(out.contains("[VR REBEL] Rebellion at 10 10: village_rebel_10_10 rises against village_10_10 with 3 men."), out);
        assertTrue(out.contains("[Village] village_rebel_10_10 is attacking village_10_10 at 10 64 10!"), out);
        VillageFaction rebels = VillageFactionManager.getFaction("village_rebel_10_10");
        assertNotNull(rebels);
        assertNull(rebels.center, "a rebel band holds no village yet");
        assertEquals(DiplomacyStatus.ENEMY, relation("village_rebel_10_10", FA));
        assertEquals(DiplomacyStatus.ENEMY, relation(FA, "village_rebel_10_10"));
        List<AbstractRecruitEntity> band = ofTeam("village_rebel_10_10");
        assertEquals(3, band.size(), "the leader and half of the four soldiers");
        for (AbstractRecruitEntity r : band) {
            // Every band member is tagged as an attacker aimed at x 10, A's centre.
            assertTrue(r.getPersistentData().m_128471_("VR_Attacker"));
            assertEquals(10, r.getPersistentData().m_128451_("VR_AttackCX"));
        }
        assertEquals(2, ofTeam(FA).size(), "the loyal soldiers stay");
        assertTrue(VillageRebellionManager.hasRebellionFor(FA));
        assertTrue(RebellionData.get(level).isOnCooldown(A, level.m_46467_()));
        // At 3000 3000 no village faction is near, so the no-argument form of the command reports
        // that instead of raising a revolt.
        run("/tp 3000 64 3000");
        assertEquals("[VR REBEL] No village faction near you.", run("/village_force_rebel"));
    }

    @Test
    @Order(2)
    void g1_scoreWeightsCapEachPillar() {
        FactionEvents.recruitsDiplomacyManager.setRelation(FB, FC, DiplomacyStatus.ENEMY, level);
        FactionEvents.recruitsDiplomacyManager.setRelation(FC, FB, DiplomacyStatus.ENEMY, level);
        run("/tp 10 64 110");
        summon("recruits:recruit", 3, 12, 112);
        // Recomputes the assessments now so FactionAssessmentManager.get(FB) already counts the
        // three recruits just summoned.
        FactionAssessmentManager.forceRecompute(level);
        VillageFaction b = VillageFactionManager.getFaction(FB);
        VillageNPCGroupManager.NPCGroup g = VillageNPCGroupManager.findVillageGroupNear(level, FB, B, 8);

        RebellionScore.Result s = RebellionScore.compute(level, b, B, g, FactionAssessmentManager.get(FB));
        assertEquals(1, s.enemies);
        assertEquals(3.0, s.threat);
        assertEquals(3.0, s.enemyLocal);
        assertEquals(1.0, s.war, 1e-9, "no soldier of ours against three of theirs");
        assertEquals(1.0, s.frontier, 1e-9);
        assertEquals(1.0, s.poverty, 1e-9, "empty treasury, empty stores");
        assertTrue(s.isOffline(), "a leader alone is no garrison");
        assertEquals(0.4, s.povertyContribution(), 1e-9);
        assertEquals(0.3, s.warContribution(), 1e-9);
        assertEquals(0.3, s.frontierContribution(), 1e-9);
        assertEquals(1.0, s.total, 1e-9);

        VRConfig.COMMON.REBELLION_WEIGHT_POVERTY.set(0.2);
        VRConfig.COMMON.REBELLION_WEIGHT_WAR.set(0.1);
        VRConfig.COMMON.REBELLION_WEIGHT_FRONTIER.set(0.05);
        b.economyPoints = s.reserve; // the treasury holds its reserve: half the poverty pillar is gone
        s = RebellionScore.compute(level, b, B, g, FactionAssessmentManager.get(FB));
        assertEquals(0.5, s.poverty, 1e-9);
        assertEquals(0.1, s.povertyContribution(), 1e-9);
        assertEquals(0.1, s.warContribution(), 1e-9);
        assertEquals(0.05, s.frontierContribution(), 1e-9);
        assertEquals(0.25, s.total, 1e-9);
        // Defaults restored, and the treasury emptied again, because orders 3 and 4 score villages
        // with these weights.
        VRConfig.COMMON.REBELLION_WEIGHT_POVERTY.set(0.4);
        VRConfig.COMMON.REBELLION_WEIGHT_WAR.set(0.3);
        VRConfig.COMMON.REBELLION_WEIGHT_FRONTIER.set(0.3);
        b.economyPoints = 0;
    }

    @Test
    @Order(3)
    void g1_playerAskIsRefusedWithAReportThenGrantedAndTheRevoltStarts() {
        BlockPos outpost = forceExpand(B, FB);
        run("/team join " + FB);
        assertEquals("[Leader] This is the heart of our faction. I'll not raise a rebellion in the capital.", run("/village_leader rebel"));
        run("/tp " + outpost.m_123341_() + " 64 " + outpost.m_123343_());
        String out = run("/village_leader rebel");
        assertTrue(out.startsWith("[Leader] You bring too few soldiers of your own (0 of 5)."), out);
        assertTrue(out.contains("Discontent in the village at " + outpost.m_123341_() + ", " + outpost.m_123343_() + ": "), out);
        assertTrue(out.contains("Poverty & supplies") && out.contains("Losing our wars") && out.contains("Exposed frontier"), out);
        // The 3.0 hostile pressure is the three FC recruits summoned in order 2.
        assertTrue(out.contains("1 enemy · hostile pressure 3.0 vs our 0.0"), out);
        assertTrue(out.contains("Most room to grow: "), out);

        VRConfig.COMMON.PLAYER_REBEL_MIN_RECRUITS.set(0);
        VRConfig.COMMON.PLAYER_REBEL_THRESHOLD.set(0.0);
        out = run("/village_leader rebel");
        assertTrue(out.contains("[Leader] Aye. The men are with you."), out);
        assertTrue(out.contains("[Recruits] Found your faction: /recruits faction create <name>"), out);
        // Once granted, asking again repeats the prompt to found a faction rather than running the
        // check a second time.
        assertEquals("[Leader] Go — raise your banner and found your faction. The men await.", run("/village_leader rebel"),
                "a second ask while granted is re-prompted, not refused");
        run("/recruits faction leave");
        out = run("/recruits faction create freedom");
        assertTrue(out.contains("[Leader] The revolt has begun!"), out);
        assertEquals(DiplomacyStatus.ENEMY, relation("freedom", FB));
        AbstractRecruitEntity leader = ofTeam("freedom").get(0);
        assertTrue(leader.getPersistentData().m_128471_("VR_Attacker"), "the village leader leads the revolt");
        // The player leaves freedom so order 6 can found devs from no faction.
        run("/recruits faction leave");
        // Only the soldier minimum goes back to 5; the threshold stays at 0 because the next test
        // needs an outpost that rises on its own.
        VRConfig.COMMON.PLAYER_REBEL_MIN_RECRUITS.set(5);
    }

    @Test
    @Order(4)
    void g1_aDiscontentedOutpostRisesOnItsOwn() {
        BlockPos outpost = forceExpand(C, FC);
        assertFalse(VillageRebellionManager.hasRebellionFor(FC));
        // Ticks to one past the next multiple of 1200 on the server's counter: at 3500, 3500 %
        // 1200 = 1100, so 101 ticks reach 3601.
        tick(1200 - level.m_7654_().m_129921_() % 1200 + 1);
        assertTrue(VillageRebellionManager.hasRebellionFor(FC), "threshold 0: the outpost rises at the next look");
        String rebel = "village_rebel_" + outpost.m_123341_() + "_" + outpost.m_123343_();
        assertNotNull(VillageFactionManager.getFaction(rebel));
        assertEquals(DiplomacyStatus.ENEMY, relation(rebel, FC));
        assertTrue(RebellionData.get(level).isOnCooldown(outpost, level.m_46467_()));
        VRConfig.COMMON.PLAYER_REBEL_THRESHOLD.set(0.5);
    }

    @Test
    @Order(5)
    void g2_forcedAndDelayedExpansionClaimANewCentreAndSendSettlers() {
        summon("recruits:recruit", 4, 12, 112);
        BlockPos c = forceExpand(C, FC);
        assertTrue(expandOut.contains("[VR EXP] village_10_110 founded a new centre at " + c.m_123344_() + " with 3 settler(s)."), expandOut);
        assertTrue(run("/vr_centers").contains("Center " + c + " → faction: " + FC));
        assertEquals(FC, VillageClaimIntegration.getFactionIdAtClaimCenter(level, c));
        VillageNPCGroupManager.NPCGroup g = VillageNPCGroupManager.findVillageGroupNear(level, FC, c, 8);
        assertNotNull(g.leader, "the new centre has its group and leader");
        assertEquals(3, g.members.stream().filter(u -> level.m_8791_(u) instanceof AbstractRecruitEntity r
                && r.getPersistentData().m_128471_("VR_Settler")).count(), "the settlers march to their new home");
        for (BlockPos other : VillageClaimIntegration.getAllCentersWithFactions(level).keySet()) {
            // The bound is 320 × 320, matching the squared form of the default minimum of 320
            // blocks set in the expansion config.
            if (!other.equals(c)) assertTrue(other.m_123331_(c) >= 320.0 * 320.0, other + " is too close to " + c);
        }

        int centres = VillageFactionManager.getFaction(FC).additionalCenters.size();
        String out = run("/village_force_expand delayed");
        assertTrue(out.contains("[VR EXP] village_10_110 will found a centre at "), out);
        // Right after the delayed command the count is unchanged, which shows the founding waits
        // for the settlers.
        assertEquals(centres, VillageFactionManager.getFaction(FC).additionalCenters.size(), "the settlers are on their way");
        tick(1200);
        assertEquals(centres + 1, VillageFactionManager.getFaction(FC).additionalCenters.size());
        assertEquals("[VR EXP] Debug espansione: OFF", run("/village_force_expand debug false"));
        out = run("/village_force_expand");
        assertEquals("[VR EXP] Espansione forzata avviata per 'village_10_110'.", out, "no debug echo");
        // Debug back on, its default in these tests, for any later forced expansion.
        run("/village_force_expand debug true");
    }

    @Test
    @Order(6)
    void g2_aChosenSpotNearerThanTheMinimumIsRefused_andTheFundPays() {
        run("/tp 10 64 10");
        run("/recruits faction create devs");
        VillageFaction devs = VillageFactionManager.getOrCreate("devs"); // what the map's build packet hands on
        devs.expansionPoints = 1500;
        List<String> said = new ArrayList<>();
        VillageExpansionManager.expandToSpot(level, devs, new BlockPos(-150, 64, 10), 0, said::add);
        assertEquals(List.of("Too close to the centre at 10, 64, 10 (160 of 320 blocks)."), said);
        assertNull(VillageClaimIntegration.getFactionIdAt(level, new BlockPos(-150, 64, 10)));
        assertEquals(1500, devs.expansionPoints);

        BlockPos far = new BlockPos(-2000, 64, -2000);
        VillageExpansionManager.expandToSpot(level, devs, far, 2, said::add);
        // said collects one message per call, so index 1 belongs to the second call and index 2 to
        // the third.
        assertEquals("devs founded a new centre at -2000, 64, -2000 with 0 settler(s).", said.get(1));
        assertEquals("devs", VillageClaimIntegration.getFactionIdAtClaimCenter(level, far));
        assertEquals(far, devs.center, "a player faction's first village is its capital");
        assertEquals(500, devs.expansionPoints);
        VillageExpansionManager.expandToSpot(level, devs, new BlockPos(-3000, 64, -3000), 0, said::add);
        assertEquals("The expansion fund holds 500 of the 1000 a village costs.", said.get(2));
    }

    @Test
    @Order(7)
    void g3_leaderCommandsAnswerTheLeaderAndRefuseOthers() {
        ServerPlayer bob = Main.login(server, "Bob", 0);
        assertEquals("[Village Leader] You are not one of ours.", run(bob, "/village_leader warlist"));
        assertEquals("[Village Leader] No such request awaits your word.", run(bob, "/village_leader diplomacy accept 1"));
        level.m_6188_().m_6546_(bob.m_6302_(), level.m_6188_().m_83489_("devs"));
        String list = run("/village_leader warlist");
        assertTrue(list.startsWith("[Village Leader] We could march on: "), list);
        assertTrue(list.contains("<click: /village_leader war " + FB + ">"), list);

        // The chat size is noted first so the next line in dev's log is the request. The id is
        // parsed from the click text, so the test does not depend on how ids are numbered.
        int chat = dev.chatLog().size();
        assertEquals("[Village Leader] Your request for war on " + FB + " is before your leader.", run(bob, "/village_leader war " + FB));
        String ask = Main.render(dev.chatLog().get(chat));
        Matcher m = Pattern.compile("<click: /village_leader diplomacy refuse (\\d+)>").matcher(ask);
        assertTrue(m.find(), ask);
        assertEquals("[Village Leader] No such request awaits your word.", run(bob, "/village_leader diplomacy accept " + m.group(1)),
                "only the leader answers");
        assertEquals("[Village Leader] You refused war on " + FB + ".", run("/village_leader diplomacy refuse " + m.group(1)));
        assertEquals(DiplomacyStatus.NEUTRAL, relation("devs", FB));

        chat = dev.chatLog().size();
        run(bob, "/village_leader war " + FB);
        m = Pattern.compile("<click: /village_leader diplomacy accept (\\d+)>").matcher(Main.render(dev.chatLog().get(chat)));
        assertTrue(m.find());
        String out = run("/village_leader diplomacy accept " + m.group(1));
        assertTrue(out.contains("[Village] devs has declared war on " + FB + "!") && out.contains("You accepted war on " + FB + "."), out);
        assertEquals(DiplomacyStatus.ENEMY, relation("devs", FB));
        assertTrue(Main.render(bob.chatLog().get(bob.chatLog().size() - 1)).contains("Your leader accepted war on " + FB + "."));
        // Bob is moved to devs' capital; orders there are still refused because he is a member,
        // not the leader.
        bob.m_6021_(-2000, 64, -2000);
        assertEquals("[Village Leader] Only your faction's leader gives orders.", run(bob, "/village_leader orders"));
    }

    @Test
    @Order(8)
    void g4_profilerSamplesTheModsTickAndWritesAReport() throws Exception {
        run("/tp 10 64 110");
        String out = run("/vrprofiler start 1");
        assertTrue(out.startsWith("Profiler STARTED (sampler every 1 ms)."), out);
        Matcher m = Pattern.compile("Village online/offline log recording to: (\\S+)").matcher(out);
        assertTrue(m.find(), out);
        Path log = Path.of(m.group(1));
        assertTrue(VillageLoadTracker.isRecording());
        for (int i = 0; i < 30 && VRProfiler.sampleCount() < 50; i++) tick(100);
        assertTrue(run("/vrprofiler status").startsWith("Profiler: RUNNING"));
        out = run("/vrprofiler report");
        m = Pattern.compile("Full report written to: (\\S+)").matcher(out);
        assertTrue(m.find(), out);
        String report = Files.readString(Path.of(m.group(1)));
        Matcher samples = Pattern.compile("(\\d+) ticks, (\\d+) samples every 1 ms").matcher(report);
        assertTrue(samples.find(), report);
        assertTrue(Integer.parseInt(samples.group(2)) > 0 && Integer.parseInt(samples.group(1)) > 0, report);
        assertTrue(Pattern.compile("(?m)^ +\\d+ +[\\d.]+% +~\\d+ ms +\\w+\\.\\w+\\.\\w+").matcher(report).find(),
                "rows of sampled mod methods:\n" + report);
        assertTrue(report.contains("village online/offline log: RECORDING -> " + log), report);

        out = run("/vrprofiler stop");
        assertTrue(out.contains("Profiler STOPPED.") && out.contains("Village online/offline log closed: " + log), out);
        assertFalse(VillageLoadTracker.isRecording());
        String diary = Files.readString(log);
        assertTrue(diary.contains("BASELINE at start (") && diary.contains("logging stopped after"), diary);
        long kept = VRProfiler.sampleCount();
        tick(20);
        // Twenty ticks after the stop the count must not move, proving sampling has ended and the
        // data survives.
        assertEquals(kept, VRProfiler.sampleCount(), "a stopped profiler keeps its data");
        assertEquals("Profiler counters RESET.", run("/vrprofiler reset"));
        assertTrue(run("/vrprofiler status").startsWith("Profiler: stopped | window 0.0s (~0 ticks) | 0 samples"));
    }

    @Test
    @Order(9)
    void g5_babiesGrowFarmersSpareFieldsBuildersWorkThrough() {
        run("/tp -100 64 -100");
        run("/summon minecraft:villager -120 64 -100");
        Villager baby = level.m_45976_(Villager.class, new AABB(new BlockPos(-120, 64, -100)).m_82400_(2)).get(0);
        baby.m_146762_(-24000);
        VRConfig.COMMON.FARMER_FOOD_ENABLED.set(false);
        tick(200);
        assertTrue(baby.m_146764_() >= -24000 + 200 * 10, "a baby grows ten times faster: " + baby.m_146764_());
        assertTrue(baby.m_35311_().m_18947_(Items.f_42406_) >= 12, "a villager without farmers gets bread to breed");

        run("/setblock -90 63 -100 minecraft:farmland");
        run("/summon workers:farmer -90 64 -100");
        run("/summon workers:farmer -90 64 -90");
        AbstractWorkerEntity onField = worker(-90, -100), onGrass = worker(-90, -90);
        assertTrue(FarmerCropSafety.isOnFarmland(onField));
        assertFalse(FarmerCropSafety.isOnFarmland(onGrass));
        // Both maxima start at the current heights, and grassGround keeps the grass farmer's
        // starting height for the jump check.
        double fieldTop = onField.m_20186_(), grassTop = onGrass.m_20186_(), grassGround = grassTop;
        for (int i = 0; i < 220; i++) {
            tick(1);
            fieldTop = Math.max(fieldTop, onField.m_20186_());
            grassTop = Math.max(grassTop, onGrass.m_20186_());
        }
        assertEquals(onField.m_20186_(), fieldTop, 1e-6, "no jump on the field");
        assertTrue(grassTop > grassGround + 0.3, "a village worker jumps now and then (within 200 ticks)");

        run("/summon workers:builder -110 64 -110");
        AbstractWorkerEntity builder = worker(-110, -110);
        run("/setblock -110 64 -110 minecraft:stone");
        run("/setblock -110 65 -110 minecraft:stone");
        float hp = builder.m_21223_();
        builder.m_6469_(level.damageSources().inWall(), 4f);
        assertEquals(hp, builder.m_21223_(), "no suffocation damage");
        builder.m_6469_(level.damageSources().generic(), 4f);
        assertEquals(hp - 4f, builder.m_21223_(), 1e-6);
        tick(2);
        assertTrue(builder.f_19794_, "a buried builder phases through blocks");
        tick(130);
        assertFalse(builder.f_19794_);
        assertTrue(builder.m_20183_().m_123331_(new BlockPos(-110, 64, -110)) > 4, "it worked itself out");

        // The second builder is placed in water, which is removed after 8 ticks so its state can
        // be checked mid-phase. The server is then restarted on the same directory and the entity
        // looked up again by its UUID. After 40 ticks it must have m_20068_ false and stand at y
        // 64, so a phase cut short by the restart does not leave it floating.
        run("/setblock -110 64 -100 minecraft:water");
        run("/summon workers:builder -110 64 -100");
        AbstractWorkerEntity swimmer = worker(-110, -100);
        tick(8);
        run("/setblock -110 64 -100 minecraft:air");
        assertTrue(swimmer.m_20068_() && swimmer.m_20186_() > 64.5, "mid-phase, lifted out of the water: " + swimmer.m_20186_());
        server.stopServer();
        start(dir);
        run("/tp -100 64 -100");
        AbstractWorkerEntity back = (AbstractWorkerEntity) level.m_8791_(swimmer.m_20148_());
        tick(40);
        assertFalse(back.m_20068_(), "a phase cut off by a restart gives the builder its gravity back");
        assertEquals(64, back.m_20186_(), 0.01, "it stands on the ground again");
    }

    /**
     * Takes the first worker within 1 of x,64,z; get(0) throws if none is found, so each summon
     * must already have placed its worker there. The owner is set before any behaviour is checked.
     */
    static AbstractWorkerEntity worker(int x, int z) {
        AbstractWorkerEntity w = level.m_6443_(AbstractWorkerEntity.class, new AABB(new BlockPos(x, 64, z)).m_82400_(1), e -> true).get(0);
        w.setOwnerUUID(Optional.of(VillageFactionManager.FAKE_OWNER)); // a village's worker
        return w;
    }
}
