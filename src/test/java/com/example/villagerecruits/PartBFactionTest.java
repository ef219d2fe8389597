/*
 * Builds a village at 10,10 with TestWorld's helpers, lets the faction scan run, then checks
 * through ordered tests that it became exactly one faction with its team, claim, centre ownership
 * and NPC group, and that the chat commands report it. All tests share one level and faction
 * state, and order goes by @Order, not by name: the points b6 gives are what b9 reads, and b7 runs
 * after b8. Later tests add a far second village, a player faction rescued by the caretaker owner,
 * and check village soldiers, workers and work areas.
 */
package com.example.villagerecruits;

import com.example.villagerecruits.claim.VillageClaimIntegration;
import com.example.villagerecruits.data.VillageCenterOwnershipData;
import com.example.villagerecruits.economy.materials.VillageWorkerRest;
import com.example.villagerecruits.faction.PlayerFactionFallback;
import com.example.villagerecruits.faction.PlayerVillageResolver;
import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;
import com.example.villagerecruits.npcgroups.VillageNPCGroupManager;
import com.talhanation.recruits.FactionEvents;
import com.talhanation.recruits.entities.AbstractRecruitEntity;
import com.talhanation.workers.entities.AbstractWorkerEntity;
import com.talhanation.workers.entities.workarea.AbstractWorkAreaEntity;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.server.Main;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;
import java.util.Optional;

import static com.example.villagerecruits.TestWorld.*;
import static org.junit.jupiter.api.Assertions.*;

/** Part B: a village built with the host's commands becomes a faction, and the faction commands read it. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PartBFactionTest {
    @TempDir
    static Path dir;
    static final BlockPos CENTER = new BlockPos(10, 64, 10);
    /**
     * The id comes from the centre's x and z; the second village at 1010,10 becomes
     * village_1010_10 the same way.
     */
    static final String ID = "village_10_10";

    @BeforeAll
    static void startAndBuild() {
        start(dir);
        noBuilders();
        village(10, 10);
        // One full scan interval is waited so the scan runs and turns the new village into a
        // faction before any test reads it.
        tick(VillageFactionManager.SCAN_INTERVAL);
    }

    @Test
    @Order(1)
    void b1_naturalVillageBecomesAFactionOnce() {
        VillageFaction f = VillageFactionManager.getFaction(ID);
        assertNotNull(f);
        assertEquals(CENTER, f.center);
        assertEquals(VillageFactionManager.FAKE_OWNER, FactionEvents.recruitsFactionManager.getFactionByStringID(ID).getTeamLeaderUUID());
        assertNotNull(level.m_6188_().m_83489_(ID));
        assertEquals(ID, VillageClaimIntegration.getFactionIdAt(level, CENTER));
        assertEquals(ID, VillageCenterOwnershipData.get(level).getAll().get(CENTER));
        VillageNPCGroupManager.NPCGroup group = VillageNPCGroupManager.findVillageGroupNear(level, ID, CENTER, 8);
        // Four members: three villagers and the leader.
        assertEquals(4, group.members.size(), "three villagers and the leader");
        AbstractRecruitEntity leader = (AbstractRecruitEntity) level.m_8791_(group.leader);
        assertNull(leader.getOwnerUUID(), "village soldiers are unowned");
        assertEquals(ID, leader.getPersistentData().m_128461_("VillageFactionID"));
        ChatFormatting teamColor = level.m_6188_().m_83489_(ID).m_7414_();
        DyeColor unitColor = DyeColor.m_41053_(FactionEvents.recruitsFactionManager.getFactionByStringID(ID).getUnitColor());
        // Both colours are turned into hue, saturation and brightness so their hues can be
        // compared.
        float[] team = hsb(teamColor.m_126665_()), unit = hsb(unitColor.m_41071_());
        float hueGap = Math.abs(team[0] - unit[0]);
        // Hue runs 0..1 around a circle, so the gap is the shorter way round and must be under
        // 1/12 of it: hues 0.95 and 0.02 give 0.93, wrapped to 0.07, which passes. A grey team
        // (saturation 0) needs a grey unit colour.
        assertTrue(team[1] == 0 ? unit[1] == 0 : unit[1] > 0 && Math.min(hueGap, 1 - hueGap) < 1f / 12,
                "banners (the unit colour) of the team's hue: " + teamColor.name() + " / " + unitColor);

        // Two more scans must not turn the already-owned village into a second faction.
        tick(2 * VillageFactionManager.SCAN_INTERVAL);
        assertEquals(1, VillageFactionManager.getAllFactions().size(), "an owned village is not made a second faction");
    }

    static float[] hsb(int rgb) {
        // Unpacks an 0xRRGGBB integer into its red, green and blue bytes.
        return java.awt.Color.RGBtoHSB(rgb >> 16 & 255, rgb >> 8 & 255, rgb & 255, null);
    }

    @Test
    @Order(2)
    void b2_villageCenters() {
        assertEquals("[VR CENTER] Main center of " + ID + " → 10 64 10", run("/villcenter"));
        assertTrue(run("/villcenters").contains("[MAIN] 10 64 10"));
    }

    @Test
    @Order(3)
    void b3_centerOwnership() {
        assertTrue(run("/vr_centers").contains("Center BlockPos{x=10, y=64, z=10} → faction: " + ID));
    }

    @Test
    @Order(4)
    void b4_villageStatus() {
        String out = run("/vrvillages");
        assertTrue(out.contains("✓ ONLINE 10_10") && out.contains("Population: 4"), out);
        // Simulation distance of 8 chunks is 8 × 16 = 128 blocks, the figure the report prints.
        run("/tp 122 64 122"); // 7 chunks off in x and in z: inside the simulation distance of 8 chunks
        out = run("/vrvillages");
        // Dev goes back to the origin before the assert, so a failure does not leave later tests
        // running from far away.
        run("/tp 0 64 0");
        assertTrue(out.contains("159 blocks from nearest player, simulation distance 128 blocks (within range)") && !out.contains("→"), out);
    }

    @Test
    @Order(5)
    void b5_villagerStatus() {
        assertTrue(run("/vrvillagers").contains("Village: " + ID + " (4 members)"));
    }

    @Test
    @Order(6)
    void b6_givePointsToTheNearestVillage() {
        assertTrue(run("/givepoints 50").contains("+50 to every treasury of faction " + ID));
        assertEquals(50, VillageFactionManager.getFaction(ID).economyPoints);
    }

    @Test
    @Order(7)
    void b9_economyReport() {
        String out = run("/vf economy");
        // The treasury of 50 was put there by the /givepoints test before this one.
        assertTrue(out.contains("Treasury (economyPoints): 50") && out.contains("Recruits: 1"), out);
    }

    @Test
    @Order(8)
    void b8_debugCombatAndGroupTeleport() {
        String combat = run("/debugcombat");
        assertTrue(combat.contains("Village Group: " + VillageNPCGroupManager.groupId(ID, CENTER)), combat);
        assertTrue(run("/debuggrouptp").contains("Teleported to a random member"));
        // Dev must now stand within a squared distance of 4 of the centre, where the group was
        // built.
        assertTrue(dev.m_20183_().m_123331_(CENTER) < 4, "Dev stands by the leader now");
        run("/tp 0 64 0");
    }

    @Test
    @Order(9)
    void b7_purgeListsGhostsAndDeletesOnlyOnConfirm() {
        // A faction made with no claim or village is what the purge lists as a ghost.
        VillageFactionManager.getOrCreate("village_ghost");
        assertTrue(run("/vrpurgeghosts").contains("village_ghost"));
        assertNotNull(VillageFactionManager.getFaction("village_ghost"), "a dry run removes nothing");
        run("/vrpurgeghosts confirm");
        assertNull(VillageFactionManager.getFaction("village_ghost"));
        // The real village keeps its faction because it has a claim.
        assertNotNull(VillageFactionManager.getFaction(ID), "a village with a claim is no ghost");
    }

    @Test
    @Order(10)
    void secondVillageFarAwayAndNearestLookups() {
        // Dev moves first so the second village is built and scanned near a player, and dev's
        // position is nearest to it.
        run("/tp 1000 64 0");
        village(1010, 10);
        tick(VillageFactionManager.SCAN_INTERVAL);
        VillageFaction second = VillageFactionManager.getFaction("village_1010_10");
        assertNotNull(second);
        assertSame(second, VillageFactionManager.getNearestFaction(level, dev.m_20183_()));
        assertEquals(ID, VillageFactionManager.getNearestFaction(level, new BlockPos(40, 64, 40)).id);
        // A point about 700 blocks from either centre finds no faction.
        assertNull(VillageFactionManager.getNearestFaction(level, new BlockPos(500, 64, 500)));
        assertEquals(new BlockPos(1010, 64, 10), VillageClaimIntegration.getClaimCenterAt(level, new BlockPos(1030, 64, 30)));
        // Centre 1010 lies in chunk 63, so a 5x5 claim covers chunks 61..65, blocks 976..1055;
        // 1030 is inside, 1100 is not.
        assertNull(VillageClaimIntegration.getFactionIdAt(level, new BlockPos(1100, 64, 10)), "outside the 5x5 chunk claim");
        run("/tp 3000 64 3000");
        assertTrue(run("/givepoints 50").contains("No village found nearby!"));
        run("/tp 0 64 0");
    }

    @Test
    @Order(11)
    void b10_playerFactionKeepsItsVillagesWhenItsLeaderLeaves() {
        // Guest logs in to this class's own server and founds the player faction guild.
        ServerPlayer guest = Main.login(server, "Guest", 0);
        FactionEvents.createTeam(level, guest, "guild", "Guild", guest.m_20148_(), "Guest");
        // With no village claimed yet, the rescue reports that there is nothing to keep.
        assertFalse(PlayerFactionFallback.tryRescue(level, "guild"), "no village: nothing to keep");
        BlockPos hall = new BlockPos(-200, 64, 0);
        VillageClaimIntegration.createVillageClaimAt(level, VillageFactionManager.getOrCreate("guild"), hall);
        guest.m_6021_(-190, 64, 5);
        assertEquals(new PlayerVillageResolver.Target("guild", hall), PlayerVillageResolver.resolve(level, guest));

        // Once guild holds a claim, the rescue hands leadership to the village caretaker owner.
        assertTrue(PlayerFactionFallback.tryRescue(level, "guild"));
        assertEquals(VillageFactionManager.FAKE_OWNER, FactionEvents.recruitsFactionManager.getFactionByStringID("guild").getTeamLeaderUUID());
        assertFalse(PlayerFactionFallback.tryRescue(level, "guild"), "already run by the caretaker");
    }

    @Test
    @Order(12)
    void b11_villageSoldiersWorkersAndWorkAreas() {
        run("/summon recruits:recruit 12 64 12");
        // The new recruit is found as the first soldier within 6 blocks of the centre, leaving out
        // the recruits the group manager counts as non-soldiers.
        AbstractRecruitEntity soldier = level.m_6443_(AbstractRecruitEntity.class, new AABB(CENTER).m_82400_(6),
                r -> !VillageNPCGroupManager.isNonSoldierRecruit(r)).get(0);
        assertEquals(ID, soldier.getPersistentData().m_128461_("VillageFactionID"), "an ownerless recruit joins the village");
        soldier.m_21153_(5f);
        tick(200);
        // Health set to 5 must have risen after 200 ticks.
        assertTrue(soldier.m_21223_() > 5f, "village soldiers regenerate");
        int lootTicks = 0;
        for (int i = 0; i < 40; i++) {
            tick(1);
            if (soldier.m_21531_()) lootTicks++;
        }
        // Over 40 single ticks the recruit looks for loot on exactly one of them.
        assertEquals(1, lootTicks, "a village recruit looks for loot once per scan interval");

        run("/summon workers:miner 13 64 13");
        AbstractWorkerEntity miner = level.m_6443_(AbstractWorkerEntity.class, new AABB(CENTER).m_82400_(6), w -> true).get(0);
        // A worker summoned in the village gets the caretaker owner.
        assertEquals(VillageFactionManager.FAKE_OWNER, miner.getOwnerUUID());
        VillageWorkerRest.setResting(miner.m_20148_(), true);
        assertEquals(Boolean.TRUE, VillageWorkerRest.overrideNeedsToSleep(miner));
        miner.setOwnerUUID(Optional.of(dev.m_20148_()));
        // Once the owner is a player, the rest override gives null and the worker's own schedule
        // applies.
        assertNull(VillageWorkerRest.overrideNeedsToSleep(miner), "player workers keep their own schedule");

        AbstractWorkAreaEntity area = new AbstractWorkAreaEntity(null, level) {};
        area.setPlayerUUID(VillageFactionManager.FAKE_OWNER);
        // The village-owned area refuses the interaction, while the player-owned one below does
        // not.
        assertEquals(InteractionResult.FAIL, dev.m_36157_(area, InteractionHand.MAIN_HAND), "players may not edit a village's work area");
        AbstractWorkAreaEntity own = new AbstractWorkAreaEntity(null, level) {};
        own.setPlayerUUID(dev.m_20148_());
        assertNotEquals(InteractionResult.FAIL, dev.m_36157_(own, InteractionHand.MAIN_HAND));
    }
}
