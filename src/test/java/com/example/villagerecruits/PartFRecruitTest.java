/*
 * Covers village recruits in one shared world holding two villages, f at the origin and g 100
 * blocks east. The tests run in @Order and build on each other's state: f's first soldiers are
 * promoted in f8, g's six recruits are promoted in the tiers test, and their bowmen are reused by
 * the bow test. Other areas cover the combat tweaks: lighter knockback, no hit-invulnerability
 * window, and target stickiness. They also cover fence gates, ladder climbing with its fall
 * immunity and the sweep of temporary ladders, and the release of removed rivals. Helpers summon
 * entities and then look them up by position, and build stone walls.
 */
package com.example.villagerecruits;

import com.example.villagerecruits.climb.RecruitClimbFallImmunity;
import com.example.villagerecruits.climb.RecruitClimbManager;
import com.example.villagerecruits.config.VRConfig;
import com.example.villagerecruits.economy.materials.ResourceFamily;
import com.example.villagerecruits.economy.materials.VillageEquipmentStock;
import com.example.villagerecruits.economy.materials.VillageMaterialStock;
import com.example.villagerecruits.events.RecruitTargetStickiness;
import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;
import com.example.villagerecruits.npcgroups.EliteRecruitManager;
import com.example.villagerecruits.npcgroups.TroopMovementManager;
import com.example.villagerecruits.npcgroups.VillageNPCGroupManager;
import com.example.villagerecruits.promotion.RecruitPromotionManager;
import com.talhanation.recruits.FactionEvents;
import com.talhanation.recruits.entities.AbstractRecruitEntity;
import com.talhanation.recruits.entities.BowmanEntity;
import com.talhanation.recruits.entities.CrossBowmanEntity;
import com.talhanation.recruits.entities.NomadEntity;
import com.talhanation.recruits.entities.RecruitEntity;
import com.talhanation.recruits.world.RecruitsDiplomacyManager.DiplomacyStatus;
import net.minecraft.core.BlockPos;
import net.minecraft.server.Main;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import java.lang.ref.WeakReference;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import static com.example.villagerecruits.TestWorld.*;
import static org.junit.jupiter.api.Assertions.*;

/** Part F, recruits: squad debug, combat tweaks, evolution and promotion, climbing. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PartFRecruitTest {
    @TempDir
    static Path dir;
    static final BlockPos A = new BlockPos(0, 64, 0);
    static VillageFaction f, g;

    @BeforeAll
    static void startAndBuild() {
        start(dir);
        village(0, 0);
        village(100, 0);
        // Two scan intervals give the scanner time to register both villages before their factions
        // are read.
        tick(2 * VillageFactionManager.SCAN_INTERVAL);
        f = VillageFactionManager.getFaction("village_0_0");
        g = VillageFactionManager.getFaction("village_100_0");
    }

    static List<AbstractRecruitEntity> soldiersOf(VillageFaction faction) {
        List<AbstractRecruitEntity> out = new ArrayList<>();
        // Iterates over a copy of the faction's recruit list. Ids that don't resolve through
        // m_8791_ to a live soldier are skipped, which covers the 400 made-up ids added in the bow
        // test.
        for (UUID id : new ArrayList<>(faction.recruits))
            if (level.m_8791_(id) instanceof AbstractRecruitEntity r && r.m_6084_() && !VillageNPCGroupManager.isNonSoldierRecruit(r)) out.add(r);
        return out;
    }

    static <T extends LivingEntity> T summon(Class<T> type, String id, int x, int y, int z) {
        run("/summon " + id + " " + x + " " + y + " " + z);
        // Takes the first entity of the type within half a block of the summon point, which relies
        // on nothing else of that type standing there.
        return level.m_6443_(type, new AABB(new BlockPos(x, y, z)).m_82400_(0.5), e -> true).get(0);
    }

    static void wall(int x0, int x1, int z) {
        // Builds a stone wall three blocks high, from y 64 to 66, along x at the given z.
        for (int x = x0; x <= x1; x++) for (int y = 64; y <= 66; y++) run("/setblock " + x + " " + y + " " + z + " minecraft:stone");
    }

    @Test
    @Order(1)
    void f8_evolutionEquipsVillageRecruitsFromStockAndPromotesOneInFour() {
        run("/setblock 2 64 -4 minecraft:chest");
        run("/setblock 3 64 -4 minecraft:chest");
        // Grants 100 of every material, so the later check that stone is below 100 shows that the
        // weapons were paid for from stock.
        run("/vrstock grant all 100");
        // Four recruits at x -2 to 1 on z 3, close enough to f's centre to join its faction.
        for (int i = 0; i < 4; i++) run("/summon recruits:recruit " + (i - 2) + " 64 3");
        assertEquals(f.id, level.m_6443_(RecruitEntity.class, new AABB(A).m_82400_(6), r -> true).get(0).getPersistentData().m_128461_("VillageFactionID"));
        tick(100);
        List<AbstractRecruitEntity> soldiers = soldiersOf(f);
        assertEquals(4, soldiers.size());
        // At tier 1 one recruit in four is promoted, so exactly one of the four becomes a bowman.
        assertEquals(1, soldiers.stream().filter(r -> r instanceof BowmanEntity).count(), "tier 1: one in four becomes a bowman");
        for (AbstractRecruitEntity r : soldiers)
            if (r instanceof RecruitEntity) assertTrue(r.m_21205_().m_150930_(Items.f_42425_) || r.m_21205_().m_150930_(Items.f_42428_), "tier 1 weapon (stone) paid from stock");
        assertTrue(VillageMaterialStock.get(f, ResourceFamily.STONE) < 100);
        String out = run("/vf evolution");
        assertTrue(out.startsWith("=== Last Evolution ===\nFaction: village_0_0\n"), out);
        assertTrue(out.contains("Tier 1 weapon") || out.contains("promoted to bowman") || out.contains("Emergency dagger"), out);
    }

    @Test
    @Order(2)
    void f8_villageRecruitDebugCommands() {
        String debug = run("/vf debug");
        assertTrue(debug.contains("Faction: village_0_0\nCenter: " + A + "\nEconomy: ") && debug.contains("Recruit: 5\n"), debug);
        assertTrue(debug.contains("Has own claim: true\nClaim at center: village_0_0\n") && debug.contains("Would be deleted: false"), debug);

        String recruit = run("/debugrecruit");
        assertTrue(recruit.startsWith("=== DEBUG RECRUIT ===") && recruit.contains("\nVillage Group: village_0_0_center_0_64_0\n"), recruit);
        assertTrue(recruit.contains("\nVillageFactionID: village_0_0\n") && recruit.contains("\nplayer-owned: NO\n"), recruit);
        assertTrue(recruit.contains("VRGateInteractGoal  (priority 6)") && recruit.endsWith("Debug complete."), recruit);
    }

    @Test
    @Order(3)
    void promotionTiersUnlockKindsAndBoundTheirShare() {
        // Six recruits at x 98 to 103 join g, giving the tier limits below six soldiers to work
        // with.
        for (int i = 0; i < 6; i++) run("/summon recruits:recruit " + (98 + i) + " 64 3");
        // At full elite chance every promotion is an elite; the value is set back to 0.05 at the
        // end of the test.
        VRConfig.COMMON.ELITE_SPAWN_CHANCE.set(1.0);
        StringBuilder log = new StringBuilder();
        // At tier 0 no promotion is allowed, so the call returns null.
        assertNull(RecruitPromotionManager.tryPromoteAndGet(basic(g), g, 0, log), "no promotion below tier 1");
        List<AbstractRecruitEntity> promoted = new ArrayList<>();
        for (int tier = 1; tier <= 3; tier++) {
            AbstractRecruitEntity unit;
            while ((unit = RecruitPromotionManager.tryPromoteAndGet(basic(g), g, tier, log)) != null) promoted.add(unit);
            // Promotions repeat until refused, and the total is capped at 6 / (5 - tier). Tier 1
            // allows 6 / 4 = 1, tier 2 allows 6 / 3 = 2, and tier 3 allows 6 / 2 = 3, so each tier
            // adds one unit: a bowman, then a crossbowman, then a nomad.
            assertEquals(6 / (5 - tier), promoted.size(), "tier " + tier + ": at most 1 in " + (5 - tier) + " of 6 soldiers");
        }
        assertInstanceOf(BowmanEntity.class, promoted.get(0));
        assertInstanceOf(CrossBowmanEntity.class, promoted.get(1));
        assertInstanceOf(NomadEntity.class, promoted.get(2));
        // The count stays at six because each promoted unit takes the place of the recruit it came
        // from.
        assertEquals(6, soldiersOf(g).size(), "promoted units replace their recruits");
        AbstractRecruitEntity unit = promoted.get(0);
        assertTrue(g.recruits.contains(unit.m_20148_()));
        assertEquals(g.id, unit.getPersistentData().m_128461_("VillageFactionID"));
        assertSame(VillageNPCGroupManager.getGroupForRecruit(level, unit.m_20148_()), VillageNPCGroupManager.findVillageGroupNear(level, g.id, unit.m_20183_(), 24));
        assertTrue(log.toString().contains("promoted to bowman (elite) (tier 1)"), log.toString());

        // An elite low on health in a fight gets its Second Wind.
        assertTrue(EliteRecruitManager.isElite(unit));
        Cow cow = summon(Cow.class, "minecraft:cow", (int) unit.m_20185_() + 10, 64, (int) unit.m_20189_());
        // Damage from the cow and targeting it put the elite in a fight, and dropping its health
        // to 20% of its maximum puts it low enough for Second Wind.
        unit.m_6469_(level.damageSources().mobAttack(cow), 1f);
        unit.m_6710_(cow);
        unit.m_21153_(unit.m_21233_() * 0.2f);
        tick(20);
        assertTrue(unit.m_21023_(MobEffects.f_19605_) && unit.m_21023_(MobEffects.f_19606_), "regeneration and resistance");
        VRConfig.COMMON.ELITE_SPAWN_CHANCE.set(0.05);
    }

    static AbstractRecruitEntity basic(VillageFaction faction) {
        return soldiersOf(faction).stream().filter(r -> r instanceof RecruitEntity).findFirst().orElseThrow();
    }

    @Test
    @Order(4)
    void f6_squadDebugReportsTroopMovesToPlayersNearTheVillage() {
        assertTrue(run("/vrsquaddebug").contains("Squad move-debug ON"));
        BlockPos second = new BlockPos(0, 64, 40);
        VillageNPCGroupManager.createVillageGroup(level, f, second);
        int before = dev.chatLog().size();
        // Asks to move 2 soldiers from A to the new group at second; the return value of 2 is the
        // number that marched.
        assertEquals(2, TroopMovementManager.moveTroops(level, f.id, A, second, 2, 2));
        String heard = String.join("\n", dev.chatLog().subList(before, dev.chatLog().size()).stream().map(Main::render).toList());
        assertTrue(heard.contains("[VR squad] village_0_0: 2 soldier(s) march from 0, 64, 0 to 0, 64, 40"), heard);
        assertTrue(run("/vrsquaddebug").contains("Squad move-debug OFF"));
    }

    @Test
    @Order(5)
    void f7_recruitsTakeLessKnockbackAndNoInvulnerabilityFrames() {
        AbstractRecruitEntity recruit = summon(RecruitEntity.class, "recruits:recruit", -60, 64, -120);
        Villager villager = summon(Villager.class, "minecraft:villager", -60, 64, -110);
        Cow cow = summon(Cow.class, "minecraft:cow", -62, 64, -115);
        recruit.m_6469_(level.damageSources().mobAttack(cow), 2f);
        villager.m_6469_(level.damageSources().mobAttack(cow), 2f);
        // The cow stands 5 blocks west of the recruit, so the push is toward +x. Plain knockback
        // of 0.4, seen on the villager, is halved to 0.2 for the recruit.
        assertEquals(0.2, Math.hypot(recruit.m_20184_().f_82479_, recruit.m_20184_().f_82481_), 1e-6, "knockback 0.4 x recruitKnockbackMult 0.5");
        assertEquals(0.4, Math.hypot(villager.m_20184_().f_82479_, villager.m_20184_().f_82481_), 1e-6);
        assertTrue(recruit.m_20184_().f_82479_ > 0, "pushed away from the cow");

        recruit.m_6469_(level.damageSources().generic(), 2f);
        villager.m_6469_(level.damageSources().generic(), 2f);
        // Two 2-point hits in the same tick: the recruit takes both and loses 4, while the
        // villager's invulnerability window blocks the second hit and it loses only 2.
        assertEquals(recruit.m_21233_() - 4f, recruit.m_21223_(), 1e-4, "the second hit lands at once");
        assertEquals(villager.m_21233_() - 2f, villager.m_21223_(), 1e-4, "a villager is still invulnerable for a moment");
    }

    static AbstractRecruitEntity soldierOf(VillageFaction faction, int x, int z) {
        AbstractRecruitEntity r = summon(RecruitEntity.class, "recruits:recruit", x, 64, z);
        // Registers the summoned recruit's m_6302_ entry with the m_6188_ entry looked up by the
        // faction id, so the recruit counts as a member of that faction in the checks below.
        level.m_6188_().m_6546_(r.m_6302_(), level.m_6188_().m_83489_(faction.id));
        return r;
    }

    @Test
    @Order(6)
    void f7_recruitsHoldTheirTargetUnlessAnEnemyIsDecisivelyCloser() {
        FactionEvents.recruitsDiplomacyManager.setRelation(f.id, g.id, DiplomacyStatus.ENEMY, level);
        run("/tp 8 64 8"); // mid-chunk: villagers push the player about, and from z < 0 the chunks at z 128+ are out of reach
        AbstractRecruitEntity a = soldierOf(f, -100, 100), idle = soldierOf(f, -100, 140);
        Cow cow = summon(Cow.class, "minecraft:cow", -102, 64, 140);
        idle.m_6710_(cow);
        // A cow is not an enemy the soldier can engage, so the attempt to target it leaves no
        // target.
        assertNull(idle.m_5448_(), "no engageable enemy: stands down");

        AbstractRecruitEntity far = soldierOf(g, -94, 100);
        a.m_6710_(far);
        assertSame(far, a.m_5448_());
        AbstractRecruitEntity nearer = soldierOf(g, -95, 100);
        a.m_6710_(nearer);
        // The distances from a at x -100 are measured as squares. The far target at -94 is 6 away,
        // giving 36; the nearer one at -95 gives 25, which is not below half of 36, or 18; the
        // close one at -98 gives 4, which is.
        assertSame(far, a.m_5448_(), "25 is not under half of 36: keeps its target");
        AbstractRecruitEntity close = soldierOf(g, -98, 100);
        a.m_6710_(close);
        assertSame(close, a.m_5448_(), "decisively closer");

        // A target assigned by the group overrides the distance rule, and even clearing the target
        // to null is ignored while the assignment is fresh.
        RecruitTargetStickiness.noteGroupAssignment(a, far);
        a.m_6710_(far);
        assertSame(far, a.m_5448_(), "the group's order wins");
        a.m_6710_(null);
        assertSame(far, a.m_5448_(), "and is kept while fresh");
        // After 41 ticks the assignment is no longer fresh, so clearing the target takes effect.
        tick(41);
        a.m_6710_(null);
        assertNull(a.m_5448_());
    }

    @Test
    @Order(7)
    void f7_recruitsOpenFenceGatesAndCloseThemBehind() {
        for (int x = 57; x <= 63; x++) run("/setblock " + x + " 64 -120 minecraft:oak_fence");
        BlockPos gate = new BlockPos(60, 64, -120);
        run("/setblock 60 64 -120 minecraft:oak_fence_gate");
        AbstractRecruitEntity recruit = summon(RecruitEntity.class, "recruits:recruit", 60, 64, -115);
        // The destination lies on the far side of the fence line at z -120, so the only way
        // through is the gate.
        recruit.setMovePos(new BlockPos(60, 64, -126));
        recruit.setShouldMovePos(true);
        boolean opened = false;
        for (int i = 0; i < 200; i++) {
            tick(1);
            // Records whether the gate was open on any tick, since the recruit closes it again
            // behind itself.
            opened |= level.m_8055_(gate).m_61143_(FenceGateBlock.f_53341_);
        }
        assertTrue(opened);
        assertTrue(recruit.m_20189_() < -124, "walked through the gate: " + recruit);
        assertFalse(level.m_8055_(gate).m_61143_(FenceGateBlock.f_53341_), "closed behind it");
    }

    @Test
    @Order(8)
    void f9_vrclimbHereMakesARecruitClimbTheLadderOverAWall() {
        wall(-1, 2, -120);
        // Ladders on the wall's south face at x 1, z -119, on the same side as the recruit at z
        // -115.
        for (int y = 64; y <= 66; y++) run("/setblock 1 " + y + " -119 minecraft:ladder[facing=south]");
        AbstractRecruitEntity recruit = summon(RecruitEntity.class, "recruits:recruit", 0, 64, -115);
        run("/tp 0 64 -126");
        assertTrue(run("/vrclimb here").contains("MovePos set to you"));
        double top = 0;
        boolean climbed = false;
        for (int i = 0; i < 200; i++) {
            tick(1);
            climbed |= RecruitClimbManager.isClimbing(recruit) && recruit.m_6147_();
            top = Math.max(top, recruit.m_20186_());
        }
        assertTrue(climbed, "climbed the ladder");
        // The top of the wall is at 67, since the wall fills y 64 to 66; the 0.3 tolerance allows
        // for the recruit's footing.
        assertEquals(67.0, top, 0.3, "up on the wall");
        assertTrue(recruit.m_20189_() < -124 && recruit.m_20186_() == 64.0, "came down beyond it: " + recruit);
        assertEquals(recruit.m_21233_(), recruit.m_21223_());
        // The block at x 0 beside the wall stays empty, showing the recruit used the existing
        // ladder instead of placing one.
        assertTrue(level.m_8055_(new BlockPos(0, 64, -119)).m_60795_(), "no ladder placed: it took the one on the wall");
    }

    @Test
    @Order(9)
    void climbStartPlacesTemporaryLaddersAndTheFallAfterIsHarmlessForAWhile() {
        wall(30, 33, -120);
        AbstractRecruitEntity recruit = summon(RecruitEntity.class, "recruits:recruit", 31, 64, -119);
        run("/tp 31 64 -140");
        assertTrue(run("/vrclimb force").contains("FORCED climb"));
        assertTrue(RecruitClimbManager.isClimbing(recruit));
        // A forced climb places three temporary ladders at x 31, z -119, one for each block of the
        // wall's height.
        for (int y = 64; y <= 66; y++) assertTrue(level.m_8055_(new BlockPos(31, y, -119)).m_60713_(Blocks.f_50155_), "ladder at " + y);
        for (int i = 0; i < 60 && RecruitClimbManager.isClimbing(recruit); i++) tick(1);
        assertFalse(RecruitClimbManager.isClimbing(recruit));
        assertTrue(RecruitClimbFallImmunity.isImmune(recruit), "immune right after the climb");

        float hp = recruit.m_21223_();
        // Dropping the recruit from 80 to the ground at 64 is a 16-block fall.
        recruit.m_6021_(31.5, 80, -130.5);
        tick(40);
        assertEquals(64.0, recruit.m_20186_());
        assertEquals(hp, recruit.m_21223_(), "a 16-block fall within the window does no harm");

        // Waits out the whole configured immunity window, in seconds times 20 ticks, before the
        // second drop.
        tick(VRConfig.COMMON.CLIMB_FALL_IMMUNITY_SECONDS.get() * 20);
        assertFalse(RecruitClimbFallImmunity.isImmune(recruit));
        recruit.m_6021_(31.5, 80, -130.5);
        tick(40);
        assertTrue(recruit.m_21223_() < hp, "the window is over");

        // Within 300 more ticks the temporary ladders placed by the forced climb must be gone.
        tick(300);
        assertTrue(level.m_8055_(new BlockPos(31, 64, -119)).m_60795_(), "temporary ladders swept away");
    }

    static int daggerSlot(AbstractRecruitEntity r) {
        // Returns the first inventory slot holding either of the two items the tier-1 weapon check
        // in f8 also accepts, or -1 if there is none.
        for (int i = 0; i < r.getInventory().m_6643_(); i++)
            if (r.getInventory().m_8020_(i).m_150930_(Items.f_42425_) || r.getInventory().m_8020_(i).m_150930_(Items.f_42428_)) return i;
        return -1;
    }

    static AbstractRecruitEntity bowmanOf(VillageFaction faction) {
        return soldiersOf(faction).stream().filter(r -> r instanceof BowmanEntity).findFirst().orElseThrow();
    }

    @Test
    @Order(10)
    void f8_aBowsPowerIsRaisedOnceInEitherModeAndEveryFactionGetsItsTurn() {
        run("/tp 50 64 0");
        AbstractRecruitEntity bowman = bowmanOf(f);
        // The elite starts with a sword in hand; after the upgrade the main hand holds a bow
        // carrying Power, as the next assert checks.
        bowman.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42411_)); // a promoted elite holds a sword
        VillageEquipmentStock.add(level, f, "copper_ingot", 10);
        VillageEquipmentStock.add(level, f, "iron_ingot", 500);
        tick(100);
        // Both upgrades land on the same bow, taking it from no Power to Power II, paid from the
        // copper and iron stock.
        assertEquals(2, bowman.m_21205_().getEnchantmentLevel(Enchantments.f_44988_), "Power I, then II on the same bow");
        int iron = VillageEquipmentStock.get(f, "iron_ingot");
        tick(100);
        // Once the bow reaches Power II there is nothing more to buy, so the iron count stays the
        // same over another 100 ticks.
        assertEquals(iron, VillageEquipmentStock.get(f, "iron_ingot"), "nothing more to buy");

        VRConfig.COMMON.EQUIPMENT_MATERIALS_ENABLED.set(false); // the treasury pays
        ItemStack bow = new ItemStack(Items.f_42411_);
        bow.m_41663_(Enchantments.f_44988_, 1);
        bowman.m_21008_(InteractionHand.MAIN_HAND, bow);
        f.economyPoints = 3000; // tier 2
        tick(100);
        assertEquals(2, bowman.m_21205_().getEnchantmentLevel(Enchantments.f_44988_));
        VRConfig.COMMON.EQUIPMENT_MATERIALS_ENABLED.set(true);

        // Recruits out of reach still fill the first faction's queue: a pass takes longer than 200 ticks.
        List<UUID> away = new ArrayList<>();
        // These 400 made-up ids sit in f's list, so each pass over f takes longer than 200 ticks.
        // The test checks that g's bowman is still served later.
        for (int i = 0; i < 400; i++) away.add(UUID.randomUUID());
        f.recruits.addAll(away);
        tick(200);
        AbstractRecruitEntity archer = bowmanOf(g);
        // Clears every dagger-type item from the archer, so the assert after 400 ticks can only
        // pass if a new one was handed out.
        for (int i; (i = daggerSlot(archer)) >= 0; ) archer.getInventory().m_6836_(i, ItemStack.f_41583_);
        tick(400);
        assertTrue(daggerSlot(archer) >= 0, "the later faction's bowman got his dagger");
        // The made-up ids are removed so that later tests see only real members.
        f.recruits.removeAll(away);
    }

    /** Two rival soldiers that took each other as target, then left the world. */
    static List<WeakReference<AbstractRecruitEntity>> rivalsGone() {
        // Each removed soldier is held only through a WeakReference, so a reference that clears
        // shows nothing else still holds the soldier.
        AbstractRecruitEntity a = soldierOf(f, -100, 120), b = soldierOf(g, -98, 120);
        a.m_6710_(b);
        b.m_6710_(a);
        assertTrue(a.m_5448_() == b && b.m_5448_() == a);
        a.m_146870_();
        b.m_146870_();
        return List.of(new WeakReference<>(a), new WeakReference<>(b));
    }

    @Test
    @Order(11)
    void f7_rivalsThatTargetedEachOtherAreLetGoOnceGone() throws InterruptedException {
        run("/tp 8 64 8");
        FactionEvents.recruitsDiplomacyManager.setRelation(g.id, f.id, DiplomacyStatus.ENEMY, level);
        List<WeakReference<AbstractRecruitEntity>> gone = rivalsGone();
        tick(1);
        // Up to 50 rounds of garbage collection, 20 ms apart, give the references time to clear.
        for (int i = 0; i < 50 && gone.stream().anyMatch(r -> r.get() != null); i++) {
            System.gc();
            Thread.sleep(20);
        }
        assertTrue(gone.stream().allMatch(r -> r.get() == null), "nothing keeps the removed recruits");
    }

    @Test
    @Order(12)
    void aTemporaryLadderThatExpiresUnloadedIsSweptOnceItsChunkLoads() {
        wall(-63, -60, -120);
        AbstractRecruitEntity climber = summon(RecruitEntity.class, "recruits:recruit", -61, 64, -119);
        run("/tp -61 64 -140");
        run("/vrclimb force");
        BlockPos rung = new BlockPos(-61, 64, -119);
        assertTrue(level.m_8055_(rung).m_60713_(Blocks.f_50155_));
        // Removing the climber means that only the ladder sweep can clear the rung.
        climber.m_146870_();
        run("/tp 2000 64 0"); // the ladder's chunk unloads; a recruit here keeps the sweeps going
        summon(RecruitEntity.class, "recruits:recruit", 2002, 64, 0);
        tick(300);
        run("/tp -61 64 -140");
        tick(20);
        // Twenty ticks after the player returns, with the chunk loaded again, the expired rung
        // must be gone.
        assertTrue(level.m_8055_(rung).m_60795_(), "swept when its chunk is back");
    }
}
