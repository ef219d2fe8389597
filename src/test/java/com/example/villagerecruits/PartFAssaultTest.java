/*
 * Runs assault scenarios against a live test world built with the TestWorld helpers. startAndBuild
 * writes a datapack with four faction types, each an enemy of plain villages. It then builds four
 * plain-and-hostile village pairs, 400 blocks apart, plus a colony for the last pair. The tests
 * share that world and run in @Order sequence, not in file order. f1 conquers N1, and f2 starts an
 * assault on N2 that f3 and f5 then watch. The test at Order(6) runs before the one at Order(7).
 * The static helpers wrap commands, entity queries, chat slicing and polling.
 */
package com.example.villagerecruits;

import com.example.villagerecruits.claim.VillageClaimIntegration;
import com.example.villagerecruits.config.VRConfig;
import com.example.villagerecruits.diplomacy.AttackLockManager;
import com.example.villagerecruits.diplomacy.GlobalEmbargoManager;
import com.example.villagerecruits.entities.ai.PlayerHostilityTracker;
import com.example.villagerecruits.entities.ai.VillageDefendGoal;
import com.example.villagerecruits.events.WorkerCombatEvacuation;
import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;
import com.example.villagerecruits.npcgroups.VillageNPCGroupManager;
import com.talhanation.recruits.FactionEvents;
import com.talhanation.recruits.entities.AbstractRecruitEntity;
import com.talhanation.recruits.world.RecruitsDiplomacyManager.DiplomacyStatus;
import com.talhanation.workers.entities.AbstractWorkerEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.server.Main;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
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
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.example.villagerecruits.TestWorld.*;
import static org.junit.jupiter.api.Assertions.*;

/**
 * Part F, assaults: forced assaults march, fight and conquer; defence and assault joining; the village defend goal
 * and alerts; automatic troop movement; peace lock and embargo. Each pair is a plain village and, 70 blocks east,
 * a village of a datapack type at war with plain villages.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PartFAssaultTest {
    /**
     * The folder is shared by the whole class; startAndBuild writes the datapack into its world
     * folder before the server starts.
     */
    @TempDir
    static Path dir;
    /**
     * Each pair's plain village sits at x and its hostile partner at x + 70, so N1 to N3 face
     * partners at 80, 480 and 880, which the tests name as strings. K4 is N4's partner, and C4, 70
     * blocks further east, is K4's colony.
     */
    static final BlockPos N1 = new BlockPos(10, 64, 10), N2 = new BlockPos(410, 64, 10), N3 = new BlockPos(810, 64, 10),
            N4 = new BlockPos(1210, 64, 10), K4 = new BlockPos(1280, 64, 10), C4 = new BlockPos(1350, 64, 10);

    /**
     * Joins two of the centre's coordinates into a faction id; the ids the tests write out, such
     * as village_410_10 for N2, follow this form.
     */
    static String id(BlockPos c) {
        return "village_" + c.m_123341_() + "_" + c.m_123343_();
    }

    /** A plain village at x and, 70 blocks east, one of a hostile type (one type per pair: a type's second village is a colony). */
    static void pair(int x) {
        // Standing midway between the two centres, 35 blocks from each, keeps both building sites
        // loaded.
        run("/tp " + (x + 35) + " 64 10");
        village(x, 10);
        // A scan after each village lets the faction manager register it. The /vrspecial request
        // falls between the two scans so that only the second village takes the datapack type.
        tick(VillageFactionManager.SCAN_INTERVAL);
        // The type name matches the JSON file that startAndBuild wrote for this x.
        run("/vrspecial next t:raiders" + x);
        village(x + 70, 10);
        tick(VillageFactionManager.SCAN_INTERVAL);
    }

    static void summon(String type, int n, int x, int z) {
        // Lays the entities out in rows of three, with i % 3 stepping x and i / 3 stepping z. For
        // five at (82, 12) that gives 82, 83 and 84 on z 12, then 82 and 83 on z 13.
        for (int i = 0; i < n; i++) run("/summon recruits:" + type + " " + (x + i % 3) + " 64 " + (z + i / 3));
    }

    /** Stands the player on a pillar above a centre, out of the fight's reach but keeping it loaded. */
    static void watchFromAbove(BlockPos c) {
        // The stone block one below the teleport height gives the player something to stand on
        // instead of falling back into the fight.
        run("/setblock " + c.m_123341_() + " 99 " + c.m_123343_() + " minecraft:stone");
        run("/tp " + c.m_123341_() + " 100 " + c.m_123343_());
    }

    /**
     * Keeps live recruits whose m_5647_ entry names the faction and whose persistent VR_Attacker
     * flag equals attacking. Passing false therefore returns the faction's other recruits, such as
     * the garrison.
     */
    static List<AbstractRecruitEntity> recruits(String faction, boolean attacking) {
        List<AbstractRecruitEntity> out = new ArrayList<>();
        for (Entity e : level.m_8583_()) {
            if (e instanceof AbstractRecruitEntity r && r.m_6084_() && r.m_5647_() != null && faction.equals(r.m_5647_().m_5758_())
                    && r.getPersistentData().m_128471_("VR_Attacker") == attacking) out.add(r);
        }
        return out;
    }

    /** Loaded soldiers (no leader, no worker) in the faction's group at a centre. */
    static int soldiersAt(String faction, BlockPos c) {
        // Looks for the group within 8 blocks of the centre. Member UUIDs that don't resolve
        // through m_8791_ to a recruit are not counted, and neither are leaders or workers.
        VillageNPCGroupManager.NPCGroup g = VillageNPCGroupManager.findVillageGroupNear(level, faction, c, 8);
        int n = 0;
        for (UUID u : g.members) if (level.m_8791_(u) instanceof AbstractRecruitEntity r && !VillageNPCGroupManager.isNonSoldierRecruit(r)) n++;
        return n;
    }

    static String chatSince(int from) {
        // Callers note dev.chatLog().size() before an action and pass it here, so the check sees
        // only the messages that action produced, each rendered through Main::render.
        return String.join("\n", dev.chatLog().subList(from, dev.chatLog().size()).stream().map(Main::render).toList());
    }

    static void tickUntil(BooleanSupplier done, int max, String what) {
        // Polls in 20-tick strides until done holds or the budget is spent; a 300-tick budget
        // allows at most 15 strides. The final assert reports what if the condition never became
        // true.
        for (int t = 0; t < max && !done.getAsBoolean(); t += 20) tick(20);
        assertTrue(done.getAsBoolean(), what);
    }

    static int clickId(String text, String command) {
        // Pulls the numeric argument from the first clickable "/command N" in the output; the
        // tests then add 100 to it to get an id that was never issued.
        Matcher m = Pattern.compile("<click: /" + command + " (\\d+)>").matcher(text);
        assertTrue(m.find(), text);
        return Integer.parseInt(m.group(1));
    }

    @BeforeAll
    static void startAndBuild() throws Exception {
        Path pack = dir.resolve("world/datapacks/raiders");
        Files.createDirectories(pack.resolve("data/t/vr_factions"));
        Files.writeString(pack.resolve("pack.mcmeta"), "{\"pack\":{\"pack_format\":15,\"description\":\"t\"}}");
        // Writes one type per pair, named raiders plus the pair's x, with weight 1 and a relation
        // to normal villages that starts as enemy.
        for (int x : new int[]{10, 410, 810, 1210}) Files.writeString(pack.resolve("data/t/vr_factions/raiders" + x + ".json"),
                "{\"name_pool\":[\"Raiders\"],\"weight\":1,\"relations\":{\"normal\":{\"initial\":\"enemy\"}}}");
        start(dir);
        // With the special-faction chance at zero, only the explicit /vrspecial requests give a
        // village a datapack type, so every plain village stays plain.
        VRConfig.COMMON.SPECIAL_FACTION_CHANCE.set(0.0);
        VRConfig.COMMON.ATTACK_PARTY_MIN_FRACTION.set(1.0); // the whole garrison marches
        VRConfig.COMMON.ATTACK_PARTY_MAX_FRACTION.set(1.0);
        VRConfig.COMMON.AUTO_BALANCE_COOLDOWN.set(100);
        for (int x : new int[]{10, 410, 810, 1210}) pair(x);
        // The same type is requested a second time for the village at C4, which makes C4 a colony
        // of K4 rather than a faction of its own.
        run("/vrspecial next t:raiders1210");
        village(C4.m_123341_(), 10); // a second settlement of the type: a colony of the raiders at 1280
        tick(VillageFactionManager.SCAN_INTERVAL);
        assertTrue(VillageFactionManager.getFaction(id(K4)).additionalCenters.contains(C4));
        // Confirms that the datapack's starting relation reached the recruits diplomacy manager
        // for the first pair.
        assertEquals(DiplomacyStatus.ENEMY, FactionEvents.recruitsDiplomacyManager.getRelation("village_80_10", id(N1)));
    }

    @Test
    @Order(1)
    void f1_forcedAssaultMarchesFightsAndConquers_andLocksTheTarget() {
        // The hostile partner of N1, 70 blocks east of it.
        String k1 = "village_80_10";
        run("/tp 80 64 10");
        // Five recruits become k1's garrison; with both party fractions at 1.0, all five march,
        // which is the count the deploy check waits for.
        summon("recruit", 5, 82, 12);
        String out = run("/village_force_attack");
        assertTrue(out.contains("[Village] village_80_10 is attacking village_10_10 at 10 64 10!"), out);
        assertTrue(out.contains("Forced attack: village_80_10 (BlockPos{x=80, y=64, z=10}) → village_10_10"), out);
        long now = level.m_46467_();
        // Right after the attack is forced, N1's attack lock belongs to k1: another faction's id
        // finds it contested, while k1 itself does not.
        assertTrue(AttackLockManager.isContestedByOther(level, N1, id(N2), now), "another attacker finds the village taken");
        assertFalse(AttackLockManager.isContestedByOther(level, N1, k1, now), "the attacker itself may go on");

        // The chat mark is taken before the wait so that the conquest announcement falls inside
        // chatSince(chat).
        int chat = dev.chatLog().size();
        watchFromAbove(N1);
        tickUntil(() -> recruits(k1, true).size() == 5, 300, "after the warmup the garrison deploys");
        for (AbstractRecruitEntity r : recruits(k1, true)) {
            // The distance uses the recruit's own height, so only the horizontal offset from N1's
            // block centre at 10.5, 10.5 counts.
            double d = Math.sqrt(r.m_20275_(10.5, r.m_20186_(), 10.5));
            assertTrue(d > 85 && d < 115, "attackers start about 100 blocks out, not " + d);
            assertEquals(10, r.getPersistentData().m_128451_("VR_AttackCX"));
        }
        AbstractRecruitEntity one = recruits(k1, true).get(0);
        // A squared distance, compared against the same measure after 100 more ticks to show the
        // recruit has moved closer.
        double start = one.m_20275_(10.5, one.m_20186_(), 10.5);
        tick(100);
        assertTrue(one.getPersistentData().m_128471_("VR_InAttack"), "a marching attacker is in the attack");
        assertTrue(one.m_20275_(10.5, one.m_20186_(), 10.5) < start, "it walks on the centre");

        // Allows up to 4000 ticks, in 20-tick polls, for the claim at N1 to pass to the attacker.
        tickUntil(() -> k1.equals(VillageClaimIntegration.getFactionIdAt(level, N1)), 4000, "the attackers take the village");
        assertTrue(chatSince(chat).contains("[Village] village_80_10 has conquered the village of village_10_10 at 10 10!"), chatSince(chat));
        // After the conquest the loser has no village left, so its recruits faction and its claim
        // are both removed, and N1 becomes one of k1's additional centres.
        assertNull(FactionEvents.recruitsFactionManager.getFactionByStringID("village_10_10"), "a faction without a village is gone");
        assertFalse(VillageClaimIntegration.hasClaim(level, "village_10_10"));
        assertTrue(VillageFactionManager.getFaction(k1).additionalCenters.contains(N1));
        assertTrue(recruits(k1, true).isEmpty(), "the assault is over");
        assertTrue(soldiersAt(k1, N1) + soldiersAt(k1, new BlockPos(80, 64, 10)) >= 1, "the survivors garrison the village");
        // Once the assault ends, none of k1's remaining recruits may still carry the VR_InAttack
        // flag.
        for (AbstractRecruitEntity r : recruits(k1, false)) assertFalse(r.getPersistentData().m_128471_("VR_InAttack"));
        tick(VillageFactionManager.SCAN_INTERVAL);
        assertNull(VillageFactionManager.getFaction("village_10_10"), "the loser's record stays gone");
    }

    @Test
    @Order(2)
    void f2_defenceJoinRefusesAnUnknownIdAndDeploysTheDefender() {
        // Three recruits garrison the attacker at 480 and two garrison the defender at 410. The
        // farmer is the worker whose evacuation f3 checks.
        summon("recruit", 3, 482, 12);
        summon("recruit", 2, 412, 12);
        run("/summon workers:farmer 413 64 14");
        run("/tp 480 64 10");
        // Joining the defending team before forcing the attack means the defence prompt, with its
        // join link, appears in this player's output.
        assertEquals("Added Dev to team village_410_10", run("/team join village_410_10"));
        String out = run("/village_force_attack");
        assertTrue(out.contains("Your village at [410, 10] is under attack!"), out);
        int id = clickId(out, "village_join_defense");
        // Three checks run in turn: an id 100 past the issued one is unknown, a member of the
        // attacking team is refused, and only a defender is deployed.
        assertEquals("That defense is no longer available.", run("/village_join_defense " + (id + 100)));
        run("/team join village_480_10");
        assertEquals("You are not part of the defending faction.", run("/village_join_defense " + id));
        run("/team join village_410_10");
        assertEquals("To arms! You have been deployed to defend your village.", run("/village_join_defense " + id));
        // A squared distance under 64 means the player is within 8 blocks of N2.
        assertTrue(dev.m_20183_().m_123331_(N2) < 8 * 8, "the player stands by his village centre");
    }

    @Test
    @Order(3)
    void f3_defendersEngageAlertAndWorkersTakeCover() {
        String n2 = id(N2);
        // Leaves the two recruits summoned at 412 in f2. Non-attackers of the defending faction
        // pass recruits(n2, false), and isNonSoldierRecruit removes leaders and workers.
        List<AbstractRecruitEntity> defenders = recruits(n2, false).stream()
                .filter(r -> !VillageNPCGroupManager.isNonSoldierRecruit(r)).toList();
        assertEquals(2, defenders.size());
        for (AbstractRecruitEntity r : defenders) {
            assertNull(r.getOwnerUUID());
            assertTrue(r.f_21345_.m_148105_().stream().anyMatch(w -> w.m_26015_() instanceof VillageDefendGoal));
        }
        // The first worker within 8 blocks of N2 is the farmer summoned in f2.
        AbstractWorkerEntity farmer = level.m_6443_(AbstractWorkerEntity.class, new net.minecraft.world.phys.AABB(N2).m_82400_(8), w -> true).get(0);
        int chat = dev.chatLog().size();
        watchFromAbove(N2);
        VillageNPCGroupManager.NPCGroup group = VillageNPCGroupManager.findVillageGroupNear(level, n2, N2, 8);
        // A one-element array lets the lambda latch the flag. The farmer may stop evacuating
        // before a defender engages, so the check needs to know whether it ever evacuated.
        boolean[] evacuated = {false};
        tickUntil(() -> {
            evacuated[0] |= WorkerCombatEvacuation.isEvacuating(farmer.m_20148_());
            // Passes only once some defender targets a recruit of the attacking faction and the
            // farmer has been seen evacuating.
            return defenders.stream().anyMatch(r -> r.m_5448_() != null && "village_480_10".equals(r.m_5448_().m_5647_().m_5758_()))
                    && evacuated[0];
        }, 1500, "a defender takes on an attacker and the farmer takes cover");
        assertTrue(group.inCombat);
        assertEquals("village_480_10", group.sharedTarget.m_5647_().m_5758_(), "the garrison shares its target");
        assertTrue(chatSince(chat).contains("[Village] Enemy sighted at your village 410 10:"), chatSince(chat));
        assertEquals(3, farmer.getFollowState(), "back to the centre");
    }

    @Test
    @Order(4)
    void f5_noPeaceDuringTheBattleAndEmbargoes() {
        String n2 = id(N2), k2 = "village_480_10";
        int chat = dev.chatLog().size();
        // f2's assault on N2 is still running, so this attempt at peace must be refused and the
        // relation must stay ENEMY.
        FactionEvents.recruitsDiplomacyManager.setRelation(n2, k2, DiplomacyStatus.NEUTRAL, level);
        assertEquals(DiplomacyStatus.ENEMY, FactionEvents.recruitsDiplomacyManager.getRelation(n2, k2), "peace is locked");
        assertTrue(chatSince(chat).contains("There can be no peace while the battle is being fought."), chatSince(chat));
        // The fourth pair has no battle, so peace goes through there. It is then set back to ENEMY
        // so that the troop-movement test still finds a war.
        FactionEvents.recruitsDiplomacyManager.setRelation(id(N4), id(K4), DiplomacyStatus.NEUTRAL, level);
        assertEquals(DiplomacyStatus.NEUTRAL, FactionEvents.recruitsDiplomacyManager.getRelation(id(N4), id(K4)), "no battle, no lock");
        FactionEvents.recruitsDiplomacyManager.setRelation(id(N4), id(K4), DiplomacyStatus.ENEMY, level);

        // Recruits and leaders of another faction can't be handled; one's own leader opens his menu.
        AbstractRecruitEntity foreign = level.m_6443_(AbstractRecruitEntity.class, new net.minecraft.world.phys.AABB(N2).m_82400_(128),
                r -> r.m_5647_() != null && k2.equals(r.m_5647_().m_5758_()) && !VillageNPCGroupManager.isLeader(level, r)).get(0);
        chat = dev.chatLog().size();
        dev.m_36157_(foreign, InteractionHand.MAIN_HAND);
        assertEquals("§cYou cannot interact with recruits from other factions.", dev.chatLog().get(chat).getString());
        // The player has been on village_410_10's team since f2, so this leader belongs to the
        // player's own faction.
        Entity ownLeader = level.m_8791_(VillageNPCGroupManager.findVillageGroupNear(level, n2, N2, 8).leader);
        dev.m_36157_(ownLeader, InteractionHand.MAIN_HAND);
        assertTrue(chatSince(chat).contains("What do you need? [food] [warlist] [orders] [hire] [rebel]"), chatSince(chat));
        assertTrue(chatSince(chat).contains("<click: /village_leader food>"));
        Entity otherLeader = level.m_8791_(VillageNPCGroupManager.findVillageGroupNear(level, k2, new BlockPos(480, 64, 10), 8).leader);
        dev.m_36157_(otherLeader, InteractionHand.MAIN_HAND);
        // endsWith requires the refusal to be the last message after touching the foreign leader.
        assertTrue(chatSince(chat).endsWith("You can't interact with group leaders."), chatSince(chat));

        // A global embargo: every village faction at war with one, or holding one player hostile.
        assertFalse(GlobalEmbargoManager.isFactionGloballyEmbargoed(n2));
        // Puts every other village faction at war with n2, which is the condition under which n2
        // becomes globally embargoed.
        for (VillageFaction f : VillageFactionManager.getAllFactions())
            if (!f.id.equals(n2)) FactionEvents.recruitsDiplomacyManager.setRelation(f.id, n2, DiplomacyStatus.ENEMY, level);
        assertTrue(GlobalEmbargoManager.isFactionGloballyEmbargoed(n2));
        UUID outlaw = UUID.randomUUID();
        List<VillageFaction> all = new ArrayList<>(VillageFactionManager.getAllFactions());
        // Marks the outlaw hostile in all factions but the first, which is not enough for an
        // embargo. Adding the first completes the set: with k factions, k - 1 marks give false and
        // k give true.
        for (VillageFaction f : all.subList(1, all.size())) PlayerHostilityTracker.markHostile(f.id, outlaw, level.m_46467_());
        assertFalse(GlobalEmbargoManager.isPlayerGloballyEmbargoed(outlaw));
        PlayerHostilityTracker.markHostile(all.get(0).id, outlaw, level.m_46467_());
        assertTrue(GlobalEmbargoManager.isPlayerGloballyEmbargoed(outlaw));
    }

    @Test
    @Order(7)
    void assaultJoinRefusesAnUnknownIdAndDeploysTheJoinedPlayer() {
        // Four recruits form the garrison of village_880_10, N3's hostile partner.
        summon("recruit", 4, 882, 12);
        run("/tp 880 64 10");
        run("/team join village_880_10");
        String out = run("/village_force_attack");
        int id = clickId(out, "village_join_assault");
        assertTrue(out.contains("Your village is assaulting an enemy at [810, 10]. Your forces deploy in 20s. [JOIN]"), out);
        assertEquals("That assault is no longer available.", run("/village_join_assault " + (id + 100)));
        assertEquals("You joined the assault. Stand by for teleport.", run("/village_join_assault " + id));
        // The first join was accepted, so repeating the same id is refused.
        assertEquals("You already joined this assault.", run("/village_join_assault " + id));
        int chat = dev.chatLog().size();
        // The 500-tick budget covers the 20-second warmup announced in the prompt, which is 400
        // ticks.
        tickUntil(() -> chatSince(chat).contains("To battle! You have been deployed to the assault."), 500, "the player is deployed");
        assertTrue(Math.abs(Math.sqrt(dev.m_20183_().m_123331_(N3)) - 100) < 8, "deployed 100 blocks out");
    }

    /**
     * This test runs at Order(6), before the assault-join test at Order(7), even though it appears
     * after it.
     */
    @Test
    @Order(6)
    void f4_troopsMoveToTheFrontAndLeaveTheMinimumGarrison() {
        String k4 = id(K4);
        run("/tp 1300 64 10");
        // The five recruits garrison the colony C4, which is 140 blocks from the enemy N4, while
        // the capital K4 is only 70 blocks away.
        summon("recruit", 5, 1352, 12);
        int min = VRConfig.COMMON.TROOP_MOVE_MIN_GARRISON.get();
        // Locking N4 under another faction keeps K4 from assaulting it, so the garrison counts
        // change only through troop movement.
        AttackLockManager.lock(N4, id(N1), level.m_46467_()); // another faction holds the enemy: the capital does not march on it
        assertEquals(5, soldiersAt(k4, C4));
        tick(800);
        // For example, with a minimum of 2, two soldiers stay at C4 and three end up at K4.
        assertEquals(min, soldiersAt(k4, C4), "the colony far from the enemy keeps its minimum garrison");
        assertEquals(5 - min, soldiersAt(k4, K4), "the rest went to the capital facing the enemy");
        // After 600 more ticks the colony must still hold exactly the minimum; no later pass takes
        // it below that.
        tick(600);
        assertEquals(min, soldiersAt(k4, C4), "later passes leave the minimum alone");
    }
}
