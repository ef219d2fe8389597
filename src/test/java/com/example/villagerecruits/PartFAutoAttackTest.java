/*
 * Checks when village factions launch assaults on their own, using one world shared by two
 * unordered tests. The tests build their villages far apart on x and z so they do not meet.
 * nextLook advances the server to just past the next 1200-tick boundary, where the test expects
 * the factions' periodic war check to run. The first test has two villages at war with one target
 * and expects the attack lock to let only one of them assault. The second builds a player
 * faction's claim and garrison by hand and expects an assault only after autoattack is switched
 * on.
 */
package com.example.villagerecruits;

import com.example.villagerecruits.claim.VillageClaimIntegration;
import com.example.villagerecruits.diplomacy.AttackLockManager;
import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;
import com.example.villagerecruits.npcgroups.VillageNPCGroupManager;
import com.talhanation.recruits.entities.AbstractRecruitEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.server.Main;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;

import static com.example.villagerecruits.TestWorld.*;
import static org.junit.jupiter.api.Assertions.*;

/** Part F, assaults of a faction's own: at war and within reach, one assault at a time on a target no one else holds. */
class PartFAutoAttackTest {
    @TempDir
    static Path dir;

    static String chatSince(int from) {
        return String.join("\n", dev.chatLog().subList(from, dev.chatLog().size()).stream().map(Main::render).toList());
    }

    @BeforeAll
    static void startWorld() {
        start(dir);
        noBuilders();
    }

    /** Ticks up to the next look of the factions at their wars. */
    static void nextLook() {
        // Uses the counter read from server.m_129921_. With the counter at 1500, for example, it
        // ticks 1200 - 300 + 1 = 901 times and lands at 2401, one tick past the 2400 boundary.
        tick(1200 - server.m_129921_() % 1200 + 1);
    }

    @Test
    void twoVillagesAtWarWithOneEnemyAttackItByThemselvesOneAtATime() {
        run("/tp 80 64 10");
        // Three villages 70 blocks apart; the middle one, village_80_10, is the common enemy.
        for (int x : new int[]{10, 80, 150}) {
            village(x, 10);
            tick(VillageFactionManager.SCAN_INTERVAL);
        }
        for (int i = 0; i < 5; i++) {
            // Five recruits go to each of the outer villages and none to the middle one, so only
            // the two outer villages have forces to attack with.
            run("/summon recruits:recruit " + (12 + i) + " 64 16");
            run("/summon recruits:recruit " + (152 + i) + " 64 16");
        }
        for (String f : new String[]{"village_10_10", "village_150_10"}) {
            run("/team join " + f);
            assertEquals("[Village] " + f + " has declared war on village_80_10!", run("/village_leader war village_80_10"));
        }
        run("/team join village_80_10");
        int chat = dev.chatLog().size();
        nextLook();
        String said = chatSince(chat);
        // The test does not fix which attacker moves first, so it takes whichever one the chat
        // announces.
        String first = said.contains("[Village] village_10_10 is attacking village_80_10 at 80 64 10!") ? "village_10_10" : "village_150_10";
        String other = first.equals("village_10_10") ? "village_150_10" : "village_10_10";
        assertTrue(said.contains("[Village] " + first + " is attacking village_80_10 at 80 64 10!"), said);
        assertFalse(said.contains(other + " is attacking"), "the target is taken: " + said);
        // The first attacker's lock on the middle village is what keeps the other one out.
        assertTrue(AttackLockManager.isContestedByOther(level, new BlockPos(80, 64, 10), other, level.m_46467_()));
        nextLook();
        // Splitting with limit -1 keeps trailing empty pieces, so the piece count minus one equals
        // the number of announcements. Even after a second look, that number is still exactly one.
        assertEquals(1, chatSince(chat).split("is attacking", -1).length - 1, "one assault at a time");
    }

    @Test
    void aPlayerFactionsVillageAttacksOnlyWithAutoAttackOn() {
        run("/tp 1000 64 80");
        village(1000, 10);
        tick(VillageFactionManager.SCAN_INTERVAL);
        run("/recruits faction leave");
        run("/recruits faction create guild");
        // The guild's home is 140 blocks south of the village it declares war on.
        BlockPos home = new BlockPos(1000, 64, 150);
        VillageFaction guild = VillageFactionManager.getOrCreate("guild");
        VillageClaimIntegration.createVillageClaimAt(level, guild, home);
        VillageNPCGroupManager.NPCGroup garrison = VillageNPCGroupManager.createVillageGroup(level, guild, home);
        for (int i = 0; i < 4; i++) run("/summon recruits:recruit " + (998 + i) + " 64 153");
        // Adds every recruit within 8 blocks of home to the hand-made garrison unless it is
        // already a member.
        for (AbstractRecruitEntity r : level.m_45976_(AbstractRecruitEntity.class, new AABB(home).m_82400_(8)))
            if (!garrison.members.contains(r.m_20148_())) VillageNPCGroupManager.join(level, guild, garrison, r);
        run("/tp 1000 64 150");
        assertEquals("[Village] guild has declared war on village_1000_10!", run("/village_leader war village_1000_10"));

        int chat = dev.chatLog().size();
        // Two full looks with autoattack off must produce no assault from the guild.
        nextLook();
        nextLook();
        assertFalse(chatSince(chat).contains("is attacking"), chatSince(chat));
        assertEquals("[Village Leader] This village will now attack our enemies on its own.", run("/village_leader autoattack true"));
        nextLook();
        assertTrue(chatSince(chat).contains("[Village] guild is attacking village_1000_10 at 1000 64 10!"), chatSince(chat));
    }
}
