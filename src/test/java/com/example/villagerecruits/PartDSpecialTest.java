/*
 * Checks special factions end to end on a test server. Archetypes come from datapack files under
 * world/datapacks, are listed and forced through /vrspecial, and decide the name, colours, banner,
 * relations and colonies of newly minted villages. The setup writes one valid and one invalid
 * faction file before the server starts, then sets the special chance to 0, so a village turns
 * special only when a type is forced. The ordered tests share the server and its villages:
 * village_10_10 from test 2 is converted in test 5, and village_80_10 gains a colony in test 3.
 * The three tests without @Order run after the numbered ones, and two of them only call the
 * parser.
 */
package com.example.villagerecruits;

import com.example.villagerecruits.config.VRConfig;
import com.example.villagerecruits.data.VillageCenterOwnershipData;
import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;
import com.example.villagerecruits.special.FactionStance;
import com.example.villagerecruits.special.SpecialFactionManager;
import com.example.villagerecruits.special.datapack.FactionDefinition;
import com.example.villagerecruits.special.datapack.InGameFactionPack;
import com.example.villagerecruits.structures.ingame.StructureSelection;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talhanation.recruits.FactionEvents;
import com.talhanation.recruits.world.RecruitsDiplomacyManager.DiplomacyStatus;
import com.talhanation.recruits.world.RecruitsFaction;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraftforge.fml.loading.LoadingModList;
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

/** Part D: special factions (roll, colonies, relations, /vrspecial), datapack factions and the in-game structure pack. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PartDSpecialTest {
    @TempDir
    static Path dir;
    /**
     * A valid definition used both as a pack file and in the warnings test. Its relations entry
     * keyed "normal" sets enemy as the starting stance, which test 2 reads as ENEMY both ways with
     * a plain village.
     */
    static final String KNIGHTS = """
            {"name_pool":["Order of the Rose"],"weight":3,"team_color":"dark_red","unit_color":"red",
             "banner":{"base":"red","patterns":[{"pattern":"cr","color":"white"}]},
             "relations":{"normal":{"initial":"enemy"}}}""";

    /**
     * Writes a minimal datapack: a pack.mcmeta with pack format 15 and one faction file at
     * data/<ns>/vr_factions/<name>.json. The archetype id becomes ns:name, for example
     * myns:knights.
     */
    static void pack(String pack, String ns, String name, String json) throws Exception {
        Path root = dir.resolve("world/datapacks/" + pack);
        Files.createDirectories(root.resolve("data/" + ns + "/vr_factions"));
        Files.writeString(root.resolve("pack.mcmeta"), "{\"pack\":{\"pack_format\":15,\"description\":\"t\"}}");
        Files.writeString(root.resolve("data/" + ns + "/vr_factions/" + name + ".json"), json);
    }

    /**
     * Parses under the id t:x and returns only the warnings; hard errors come out of parse as
     * IllegalArgumentException, which the error test relies on.
     */
    static List<String> warnings(String json) {
        List<String> w = new ArrayList<>();
        FactionDefinition.parse(new ResourceLocation("t", "x"), JsonParser.parseString(json).getAsJsonObject(), w);
        return w;
    }

    @BeforeAll
    static void start() throws Exception {
        // Both files must be on disk before start so the first load reads them; the broken one has
        // weight 0, an error, and is left out of the list.
        pack("mypack", "myns", "knights", KNIGHTS);
        pack("mypack", "myns", "broken", "{\"weight\":0}");
        TestWorld.start(dir);
        // With chance 0 after start, no village rolls a special type on its own.
        VRConfig.COMMON.SPECIAL_FACTION_CHANCE.set(0.0);
    }

    @Test
    @Order(1)
    void d1_listNextClear() {
        String list = run("/vrspecial list");
        // warium is listed with a note while its required mods are absent; test 7 makes it
        // available.
        assertTrue(list.contains("warium  weight 1  (unavailable: a required mod is missing)"), list);
        assertTrue(list.contains("myns:knights  weight 3"), list);
        assertFalse(list.contains("broken"), "a file that does not parse is skipped");
        // next rejects an unavailable type and an unknown id with different messages and accepts a
        // known one; clear then empties the forced slot.
        assertTrue(run("/vrspecial next warium").contains("exists but is unavailable"));
        assertTrue(run("/vrspecial next myns:nope").contains("Unknown archetype"));
        run("/vrspecial next myns:knights");
        assertTrue(run("/vrspecial list").contains("Next village minted will be: myns:knights"));
        run("/vrspecial clear");
        assertNull(SpecialFactionManager.peekForcedNext());
    }

    @Test
    @Order(2)
    void d1_nextVillageGetsTheForcedTypeAndItsRelations() {
        village(10, 10);
        tick(VillageFactionManager.SCAN_INTERVAL);
        // village_10_10 is minted with chance 0 and nothing forced, so it stays plain; it is the
        // normal village toward which the knights are enemies.
        assertNull(VillageFactionManager.getFaction("village_10_10").specialType, "chance 0: a plain village");

        run("/vrspecial next myns:knights");
        village(80, 10);
        tick(VillageFactionManager.SCAN_INTERVAL);
        VillageFaction k = VillageFactionManager.getFaction("village_80_10");
        // The forced type is taken even though the chance is 0, and afterwards the list no longer
        // shows a pending type.
        assertEquals("myns:knights", k.specialType, "the forced type wins over a chance of 0");
        assertEquals("Order of the Rose", k.specialName);
        assertFalse(run("/vrspecial list").contains("Next village minted"), "the forced type is used once");
        // KNIGHTS sets enemy as its initial stance toward normal villages, and the relation is
        // checked in both directions.
        assertEquals(DiplomacyStatus.ENEMY, FactionEvents.recruitsDiplomacyManager.getRelation(k.id, "village_10_10"));
        assertEquals(DiplomacyStatus.ENEMY, FactionEvents.recruitsDiplomacyManager.getRelation("village_10_10", k.id));
    }

    @Test
    @Order(3)
    void d1_aSecondSettlementOfTheTypeBecomesAColony() {
        // A second village forced to the same type gets no faction of its own; its centre joins
        // village_80_10 as an extra centre, and the ownership data maps it there.
        run("/vrspecial next myns:knights");
        village(10, 80);
        tick(VillageFactionManager.SCAN_INTERVAL);
        BlockPos colony = new BlockPos(10, 64, 80);
        assertNull(VillageFactionManager.getFaction("village_10_80"));
        assertTrue(VillageFactionManager.getFaction("village_80_10").additionalCenters.contains(colony));
        assertEquals("village_80_10", VillageCenterOwnershipData.get(level).getAll().get(colony));
    }

    @Test
    @Order(4)
    void d1_rollHonoursTheChance() {
        VRConfig.COMMON.SPECIAL_FACTION_CHANCE.set(1.0);
        // With chance 1 every roll must return a type. At this point knights is the only available
        // one (warium lacks its mods, broken was skipped, pirates only arrive in test 6), so each
        // of the 20 rolls gives it.
        for (int i = 0; i < 20; i++) assertEquals("myns:knights", SpecialFactionManager.rollType(level).id());
        VRConfig.COMMON.SPECIAL_FACTION_CHANCE.set(0.0);
    }

    @Test
    @Order(5)
    void d1_convertReskinsTheNearestVillage() {
        // convert acts on the village nearest the operator, so the operator stands at
        // village_10_10's centre first and is moved back to 0 64 0 at the end.
        run("/tp 10 64 10");
        assertTrue(run("/vrspecial convert myns:knights").contains("Converted village_10_10 -> 'myns:knights' (Order of the Rose)"));
        assertEquals("myns:knights", VillageFactionManager.getFaction("village_10_10").specialType);
        RecruitsFaction rf = FactionEvents.recruitsFactionManager.getFactionByStringID("village_10_10");
        assertEquals("Order of the Rose", rf.getTeamDisplayName());
        // dark_red maps to the chat colour 0xAA0000 and red to dye id 14. The banner item follows
        // the base colour, and the first pattern layer holds "cr" with white, dye id 0.
        assertEquals(0xAA0000, rf.getTeamColor());
        assertEquals(14, rf.getUnitColor());
        assertEquals("minecraft:red_banner", rf.getBanner().m_128461_("id"));
        CompoundTag layer = rf.getBanner().m_128469_("tag").m_128469_("BlockEntityTag").m_128437_("Patterns", 10).m_128728_(0);
        assertEquals("cr", layer.m_128461_("Pattern"));
        assertEquals(0, layer.m_128451_("Color"));
        run("/tp 0 64 0");
    }

    @Test
    @Order(6)
    void d1_datapackFactionsAppearAfterReload() throws Exception {
        // A pack written while the server runs stays unlisted until /reload; it has no weight
        // field and is listed with weight 1.
        pack("later", "later", "pirates", "{\"name_pool\":[\"Black Sails\"]}");
        assertFalse(run("/vrspecial list").contains("later:pirates"));
        run("/reload");
        assertTrue(run("/vrspecial list").contains("later:pirates  weight 1"));

        JsonObject raiders = JsonParser.parseString("{\"name_pool\":[\"Red Raiders\"],\"weight\":2}").getAsJsonObject();
        // save returns its warnings, none here, writes the file into the vr_ingame pack and
        // reloads, so the faction is listed at once. delete returns true and removes it from the
        // list the same way.
        assertEquals(List.of(), InGameFactionPack.save(server, "raiders", raiders), "save runs /reload");
        assertTrue(Files.exists(dir.resolve("world/datapacks/vr_ingame/data/vr_ingame/vr_factions/raiders.json")));
        assertTrue(run("/vrspecial list").contains("vr_ingame:raiders  weight 2"));
        assertTrue(InGameFactionPack.delete(server, "raiders"));
        assertFalse(run("/vrspecial list").contains("vr_ingame:raiders"));
    }

    @Test
    @Order(7)
    void d1_wariumIsAvailableWhenItsModsAre() {
        // Loading both mods and registering the item crusty_chunks:revolver_animated makes warium
        // available, and its line then ends right after the weight with no note. Removing
        // recruitswr alone makes it unavailable again, and clear drops the type forced by next.
        LoadingModList.get().add(dir, "crusty_chunks", "recruitswr");
        ForgeRegistries.ITEMS.register(new ResourceLocation("crusty_chunks", "revolver_animated"), new Item(new Item.Properties()));
        assertTrue(run("/vrspecial list").contains("  warium  weight 1\n"));
        assertTrue(run("/vrspecial next warium").contains("Armed"));
        LoadingModList.get().remove("recruitswr");
        assertTrue(run("/vrspecial list").contains("warium  weight 1  (unavailable"));
        run("/vrspecial clear");
    }

    @Test
    void datapackFactionParseErrors() {
        // Each pair is a definition and the start of the error message parse must throw for it.
        for (String[] bad : new String[][] {
                {"{\"weight\":0}", "weight must be 1 or more"},
                {"{\"cost_multiplier\":0}", "cost_multiplier must be above 0"},
                {"{\"banner\":{\"base\":\"rainbow\"}}", "banner colour 'rainbow' is not a dye colour"},
                {"{\"equipment\":{\"melee\":[{\"item\":\"minecraft:iron_sword\",\"tier\":4}]}}", "melee: tier of minecraft:iron_sword must be 1-3"},
                {"{\"equipment\":{\"armor\":{\"head\":[{\"tier\":1}]}}}", "head: a gear entry has no item"},
                {"{\"name_pool\":\"Bob\"}", "a value has the wrong type"}}) {
            IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> warnings(bad[0]), bad[0]);
            assertTrue(e.getMessage().startsWith(bad[1]), e.getMessage());
        }
    }

    @Test
    void datapackFactionParseWarnings() {
        // KNIGHTS parses without warnings; the flawed definition below yields one warning per
        // problem, in the order listed.
        assertEquals(List.of(), warnings(KNIGHTS));
        List<String> w = warnings("""
                {"team_color":"bold","unit_color":"teal","requires_mods":["nomod"],
                 "equipment":{"ranged":[{"item":"nomod:gun","cost":{"mithril":2,"wood":1},"ammo":"nomod:bullet"}]},
                 "relations":{"*":{"initial":"besties","bias":3}}}""");
        assertEquals(List.of(
                "No names in name_pool: its villages keep their id as name.",
                "team_color 'bold' is not a chat colour; ignored.",
                "unit_color 'teal' is not a dye colour; ignored.",
                "Requires mod 'nomod', which is not loaded: the faction is unavailable.",
                "ranged: cost key 'mithril' is not produced by any village.",
                "ranged: item 'nomod:gun' does not exist (missing mod?); skipped.",
                "ranged: item 'nomod:bullet' does not exist (missing mod?); skipped.",
                "relations.*: stance 'besties' is not known; left unset.",
                "relations.*: bias 3.0 is kept within -1..1."), w);
        // This parse adds its warnings to the same list w, which is not checked again. An entry
        // for a specific type overrides "*": "war" for warium is read as ENEMY, while normal falls
        // back to the "*" entry with ALLY and bias 0.5.
        FactionDefinition d = FactionDefinition.parse(new ResourceLocation("t", "x"),
                JsonParser.parseString("{\"relations\":{\"*\":{\"initial\":\"ally\",\"bias\":0.5},\"warium\":{\"initial\":\"war\"}}}").getAsJsonObject(), w);
        assertEquals(FactionStance.ENEMY, d.stanceToward("warium"));
        assertEquals(FactionStance.ALLY, d.stanceToward("normal"));
        assertEquals(0.5, d.biasToward("normal"));
    }

    @Test
    void selectionOutlinesAreDrawnOnTheServerTick() {
        // The first corner is set where the operator stands and the second after a teleport to (3,
        // 66, 3), so the selection spans two points, and the particle count must grow after
        // OUTLINE_PERIOD ticks. The selection is then cleared and the operator moved back.
        StructureSelection.setCorner(dev, true);
        run("/tp 3 66 3");
        StructureSelection.setCorner(dev, false);
        int before = level.sentParticles().size();
        tick(StructureSelection.OUTLINE_PERIOD);
        assertTrue(level.sentParticles().size() > before);
        StructureSelection.clear(dev);
        run("/tp 0 64 0");
    }
}
