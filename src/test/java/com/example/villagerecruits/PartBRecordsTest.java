/*
 * Starts a server world in a temporary directory, with a datapack that adds a "knights" faction,
 * and checks in a fixed order that faction records, village groups and rosters stay correct. Every
 * test shares the static world, player and server from TestWorld, so the @Order values matter.
 * Test 1 restarts the server on the same directory. Test 3 leaves the player's faction before it
 * ends. Each scenario builds its village at its own x, so earlier villages do not mix into later
 * counts.
 */
package com.example.villagerecruits;

import com.example.villagerecruits.claim.VillageClaimIntegration;
import com.example.villagerecruits.config.VRConfig;
import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;
import com.example.villagerecruits.npcgroups.VillageNPCGroupManager;
import com.talhanation.recruits.ClaimEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.server.Main;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import static com.example.villagerecruits.TestWorld.*;
import static org.junit.jupiter.api.Assertions.*;

/** Issue 14: faction records, village groups and rosters stay true (each scenario 400 blocks from the last). */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PartBRecordsTest {
    /**
     * One directory for the whole class, so restarting with start(dir) reopens the same saved
     * world.
     */
    @TempDir
    static Path dir;

    /**
     * Places recruits in rows of three, starting two blocks east and south of (x, z); for example
     * i = 4 lands at x + 3, z + 3.
     */
    static void recruits(int n, int x, int z) {
        for (int i = 0; i < n; i++) run("/summon recruits:recruit " + (x + 2 + i % 3) + " 64 " + (z + 2 + i / 3));
    }

    /**
     * Used to pick a villager belonging to one village, and to check every villager of the
     * conquered village.
     */
    static List<Villager> villagersAround(BlockPos c) {
        return level.m_45976_(Villager.class, new AABB(c).m_82377_(8, 4, 8));
    }

    /** A forced rebellion of {@code fraction} of the village at x 10, ticked until its assault is over. */
    static String rebellion(int x, int soldiers, double fraction) {
        // The player stands on the site before the village is built, as each scenario here does.
        run("/tp " + x + " 64 10");
        village(x, 10);
        // One scan interval lets the faction manager register the village before any soldiers
        // exist.
        tick(VillageFactionManager.SCAN_INTERVAL);
        recruits(soldiers, x, 10);
        tick(20);
        // The log size is taken before the command, so only messages from this rebellion are
        // searched.
        int chat = dev.chatLog().size();
        run("/village_force_rebel " + fraction);
        // Polls every 20 ticks for up to 4000 ticks until the chat reports either outcome. If
        // neither appears, the loop simply stops and the caller's assertions fail. The 400 extra
        // ticks run before the chat is read.
        for (int t = 0; t < 4000 && !chatSince(chat).contains("has conquered") && !chatSince(chat).contains("has been repelled"); t += 20) tick(20);
        tick(400);
        return chatSince(chat);
    }

    /**
     * Renders each message from index from to the end of the log and joins them with newlines;
     * from must not exceed the log size.
     */
    static String chatSince(int from) {
        return String.join("\n", dev.chatLog().subList(from, dev.chatLog().size()).stream().map(Main::render).toList());
    }

    @BeforeAll
    static void startWorld() throws Exception {
        // The datapack must exist before start(dir) so the server loads it. Its single faction,
        // with name pool Knights and weight 1, is what "/vrspecial next t:knights" asks for in
        // test 2.
        Path pack = dir.resolve("world/datapacks/knights");
        Files.createDirectories(pack.resolve("data/t/vr_factions"));
        Files.writeString(pack.resolve("pack.mcmeta"), "{\"pack\":{\"pack_format\":15,\"description\":\"t\"}}");
        Files.writeString(pack.resolve("data/t/vr_factions/knights.json"), "{\"name_pool\":[\"Knights\"],\"weight\":1}");
        start(dir);
        noBuilders();
        // With the chance at zero, villages become special only when a test requests it.
        VRConfig.COMMON.SPECIAL_FACTION_CHANCE.set(0.0);
    }

    @AfterAll
    static void leave() {
        server.stopServer();
    }

    @Test
    @Order(1)
    void purgedGhostStaysGone_alsoAfterARestart() {
        village(10, 10);
        tick(VillageFactionManager.SCAN_INTERVAL);
        recruits(2, 10, 10);
        tick(200);
        ClaimEvents.recruitsClaimManager.removeClaimsOf(level, "village_10_10"); // its claims are lost: a ghost with a roster
        // The expected three recruits are the two summoned here plus one the village already had.
        assertTrue(run("/vrvillages").contains("village_10_10 (center=[10, 64, 10], recruits=3"));
        assertTrue(run("/vrpurgeghosts confirm").contains("Purged 1 ghost faction record(s)."));
        // The 400 ticks give the scan chances to re-create the purged record, which must not
        // happen.
        tick(400);
        assertFalse(run("/vrvillages").contains("village_10_10"), "not re-created");
        // Restarting checks the purge against what was saved, not only what is in memory.
        server.stopServer();
        start(dir);
        tick(400);
        assertNull(VillageFactionManager.getFaction("village_10_10"));
        assertFalse(run("/vrvillages").contains("village_10_10"));
    }

    @Test
    @Order(2)
    void colonyVillagersAreListedUnderItsFaction() {
        // 435 lies between the two villages at 400 and 470. Both are announced as knights, and the
        // second becomes an extra centre of the first faction rather than a faction of its own.
        run("/tp 435 64 10");
        run("/vrspecial next t:knights");
        village(400, 10);
        tick(VillageFactionManager.SCAN_INTERVAL);
        run("/vrspecial next t:knights");
        village(470, 10);
        tick(VillageFactionManager.SCAN_INTERVAL);
        assertTrue(VillageFactionManager.getFaction("village_400_10").additionalCenters.contains(new BlockPos(470, 64, 10)));
        String out = run("/vrvillagers");
        // The eight members are counted over both centres together.
        assertTrue(out.contains("Village: village_400_10 (8 members)"), out);
        assertFalse(out.contains("UNASSIGNED"), out);
        assertTrue(run("/vrvillages").contains("Population: 8"));
    }

    @Test
    @Order(3)
    void movedVillagerIsCountedOnce_andVillagersOfAnotherFactionRefuseTrade() {
        // The player stands between the two villages, at 800 and 870.
        run("/tp 835 64 10");
        village(800, 10);
        tick(VillageFactionManager.SCAN_INTERVAL);
        village(870, 10);
        tick(VillageFactionManager.SCAN_INTERVAL);
        Villager moved = villagersAround(new BlockPos(800, 64, 10)).get(0);
        // After the next scan, the regex requires the 800 entry before the 870 entry, with 3 and 5
        // residents. The moved villager counts only in its new village and takes that village's
        // team.
        moved.m_6021_(871.5, 64, 14.5); // walked over to the other village
        tick(VillageFactionManager.SCAN_INTERVAL);
        String out = run("/vrvillages");
        assertTrue(out.matches("(?s).*ONLINE 800_10\n[^\n]*\n  Population: 3 .*ONLINE 870_10\n[^\n]*\n  Population: 5 .*"), out);
        assertEquals("village_870_10", moved.m_5647_().m_5758_());

        // Joining the 800 village's team makes the player a member. Interacting with its own
        // villager must add no chat line, while the moved villager, now on the 870 team, refuses.
        run("/team join village_800_10");
        int chat = dev.chatLog().size();
        dev.m_36157_(villagersAround(new BlockPos(800, 64, 10)).get(0), InteractionHand.MAIN_HAND);
        assertEquals("", chatSince(chat), "one's own village trades");
        dev.m_36157_(moved, InteractionHand.MAIN_HAND);
        assertEquals("§cYou cannot trade with villages from other factions.", dev.chatLog().get(chat).getString());
        // Leaving again keeps later tests from running as a village member.
        run("/recruits faction leave");
    }

    @Test
    @Order(4)
    void rosterHoldsOnlyTheLivingAfterABattle() {
        String chat = rebellion(1210, 4, 0.0); // the leader alone rises against four soldiers
        assertTrue(chat.contains("has been repelled"), chat);
        // Both the defenders and the rebels are checked: every listed UUID must still resolve to
        // an entity in the level.
        for (String f : new String[]{"village_1210_10", "village_rebel_1210_10"}) {
            for (UUID id : VillageFactionManager.getFaction(f).recruits) assertTrue(level.m_8791_(id) != null, f + " lists a dead recruit");
        }
    }

    @Test
    @Order(5)
    void conqueredFirstVillageIsTheCapitalWithALeader_andTheLoserStaysGone() {
        BlockPos c = new BlockPos(1610, 64, 10);
        String chat = rebellion(1610, 4, 1.0); // the whole garrison rises: no one holds the village
        assertTrue(chat.contains("village_rebel_1610_10 has conquered the village of village_1610_10"), chat);
        // The claim at the old centre now belongs to the rebels.
        assertEquals("village_rebel_1610_10", VillageClaimIntegration.getFactionIdAtClaimCenter(level, c));
        VillageFaction rebels = VillageFactionManager.getFaction("village_rebel_1610_10");
        assertEquals(c, rebels.center, "the first village held is the capital");
        assertFalse(rebels.additionalCenters.contains(c));
        // Looks up the rebels' village group within 8 blocks of the centre and requires its leader
        // to exist and pass the check.
        Entity leader = level.m_8791_(VillageNPCGroupManager.findVillageGroupNear(level, rebels.id, c, 8).leader);
        assertTrue(leader != null && leader.m_6084_(), "the village has a leader");
        for (Villager v : villagersAround(c)) assertEquals(rebels.id, v.m_5647_().m_5758_(), "its villagers changed team");
        // The defeated faction must not come back, either as a record or in the listing.
        assertNull(VillageFactionManager.getFaction("village_1610_10"), "the loser is not re-created");
        assertFalse(run("/vrvillages").contains("village_1610_10"));
    }
}
