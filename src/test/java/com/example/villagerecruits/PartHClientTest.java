/*
 * Drives the client's screens through a scripted console: screens are opened with server commands,
 * widgets are found by label and clicked or typed into by their 1-based place in the screen's
 * widget list, and results are read back from the text a fresh GuiGraphics records while the
 * screen draws. The tests run in their declared order against one world started once in start(),
 * so each test builds on what earlier ones left. For example, the order_of_the_rose file saved by
 * the first test is the duplicate id the second test runs into. After the screens, each test
 * checks the saved datapack files, the faction and claim managers, and the player's chat log.
 */
package com.example.villagerecruits;

import com.example.villagerecruits.claim.VillageClaimIntegration;
import com.example.villagerecruits.client.FactionOverviewScreen;
import com.example.villagerecruits.economy.materials.ResourceFamily;
import com.example.villagerecruits.economy.materials.VillageMaterialStock;
import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;
import com.example.villagerecruits.mixin.VRMixinPlugin;
import com.example.villagerecruits.network.VRClientCache;
import com.example.villagerecruits.npcgroups.VillageNPCGroupManager;
import com.example.villagerecruits.structures.ingame.InGameStructurePack;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talhanation.recruits.client.gui.worldmap.WorldMapScreen;
import com.talhanation.recruits.entities.AbstractRecruitEntity;
import net.minecraft.client.ClientConsole;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.fml.loading.LoadingModList;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import static com.example.villagerecruits.TestWorld.*;
import static org.junit.jupiter.api.Assertions.*;

/** Part H: the faction and building editors, the faction panel, the world map entries and the mixin config, driven through the client's console verbs. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PartHClientTest {
    /**
     * Static and shared by every test: the world lives under it, and the editors' datapack files
     * are read back from it.
     */
    @TempDir
    static Path dir;
    /**
     * Faction id of the village placed at 0, 0 in start(); the overview, map and "Test now" checks
     * look the faction up by this id.
     */
    static final String HOME = "village_0_0";

    @BeforeAll
    static void start() {
        TestWorld.start(dir);
        noBuilders();
        village(0, 0);
        // One scan interval lets the faction scan run, so the village's faction exists before any
        // test asks for it.
        tick(VillageFactionManager.SCAN_INTERVAL);
        // The banner is given first so it lands in the hotbar slot that the banner step clicks at;
        // the sword that follows is what the equipment item picker clicks at.
        run("/give minecraft:red_banner");
        run("/give minecraft:iron_sword");
    }

    /**
     * Null when no screen is open, which title() relies on and which the verify test expects after
     * the screen closes.
     */
    static Screen screen() { return Minecraft.m_91087_().f_91080_; }

    /** The text the open screen draws, with where it draws it. */
    static List<GuiGraphics.Text> drawn() {
        // Each call draws a new frame, with the mouse at -1, -1, off the screen.
        GuiGraphics g = new GuiGraphics();
        screen().m_88315_(g, -1, -1, 0);
        return g.texts();
    }

    /** The text the open screen draws, one line per string. */
    static String shown() {
        // Tests match phrases that span consecutive strings, such as two list rows joined by a
        // newline.
        return String.join("\n", drawn().stream().map(GuiGraphics.Text::text).toList());
    }

    static GuiGraphics.Text drawn(String text) {
        // Exact match, first hit only; used where a test compares the y positions of two drawn
        // strings.
        return drawn().stream().filter(t -> t.text().equals(text)).findFirst().orElseThrow(() -> new AssertionError("no " + text));
    }

    /**
     * The first widget with exactly this label wins, so a repeated label such as "Edit" or "-"
     * resolves to the topmost one in the widget list.
     */
    static AbstractWidget widget(String label) {
        return screen().widgets().stream().filter(w -> w.getMessage().getString().equals(label)).findFirst()
                .orElseThrow(() -> new AssertionError("no [" + label + "] on " + screen().getTitle().getString()));
    }

    /** Whether the widget is active once frames are drawn (screens update or rebuild their buttons while drawing). */
    static boolean active(String label) {
        // Two frames are drawn so that a change made while drawing the first is in place. Only
        // then is the widget looked up, because a rebuild can replace the widget objects.
        shown();
        shown();
        return widget(label).f_93623_;
    }

    /**
     * ClientConsole.run returns false for a line it did not take, which fails the test here
     * instead of letting a later assertion fail for an unclear reason.
     */
    static void console(String line) { assertTrue(ClientConsole.run(line)); }

    /**
     * The console's click verb takes a 1-based widget index, hence the +1; with two numbers it
     * clicks screen coordinates instead, and a third number 1 is used for the map's right click.
     */
    static void click(String label) { console("click " + (screen().widgets().indexOf(widget(label)) + 1)); }

    /**
     * Same 1-based index as click, followed by the text to put in the box.
     */
    static void type(String box, String text) { console("type " + (screen().widgets().indexOf(widget(box)) + 1) + " " + text); }

    static String title() { return screen() == null ? null : screen().getTitle().getString(); }

    @Test
    @Order(1)
    void h1_factionEditorWalksSevenStepsSavesAndTestsIt() throws Exception {
        run("/vrfaction");
        assertEquals("Faction Editor", title());
        click("+ Create a new faction");
        assertTrue(shown().contains("Step 1 of 7"));
        // Two names go into the pool, the first through the Add button and the second through the
        // Enter key.
        type("name", "Order of the Rose");
        click("Add");
        type("name", "Rose Knights");
        console("key enter");
        // The id is derived from the first name: "Order of the Rose" becomes order_of_the_rose,
        // lowercased with spaces turned into underscores.
        assertEquals("order_of_the_rose", ((EditBox) widget("id")).m_94155_());
        click("Next >");
        assertEquals("Banner", title());
        console("click 140 188"); // the red banner in the hotbar's first slot
        assertTrue(shown().contains("red + 0 layer(s)"), shown());
        click("Next >");
        click("Change");
        click("Next >");
        click("Hostile");
        // A lookup that throws unless the chosen stance is now labelled with a leading "> ".
        widget("> Hostile");
        click("Next >");
        assertEquals("Equipment", title());
        console("click 3"); // Melee weapon: Add...
        click("+ Add a piece");
        click("Pick an item...");
        console("click 158 152"); // the iron sword
        click("Tier 2");
        click("+ Add a cost");
        click("iron ingot (mine + forge)");
        // Both strings are looked up by exact text: the row must sit at least 9 pixels below the
        // heading, with its y equal to the first "-" button's y plus 3.
        GuiGraphics.Text heading = drawn("Cost"), row = drawn("iron ingot");
        assertTrue(row.y() >= heading.y() + 9 && row.y() == widget("-").getY() + 3, heading + " / " + row); // below the heading, beside its buttons
        click("Done");
        assertTrue(shown().contains("1 iron ingot"), shown());
        click("< Done");
        click("Next >");
        assertEquals("Rivalries", title());
        console("click 3"); // Ordinary villages: - -> Enemy
        click("Next >");
        assertTrue(shown().contains("Rivalries: 1 declared"), shown());
        click("Save");
        assertTrue(shown().contains("Saved vr_ingame:order_of_the_rose"), shown());

        Path file = dir.resolve("world/datapacks/vr_ingame/data/vr_ingame/vr_factions/order_of_the_rose.json");
        String json = Files.readString(file);
        // Each fragment is matched as raw text, so the file must be written with a space after
        // every colon.
        for (String part : List.of("\"Rose Knights\"", "\"base\": \"red\"", "\"team_color\": \"black\"", "\"player_stance\": \"hostile\"",
                "\"item\": \"minecraft:iron_sword\"", "\"iron_ingot\": 1", "\"initial\": \"enemy\""))
            assertTrue(json.contains(part), part + " in " + json);
        assertTrue(run("/vrspecial list").contains("vr_ingame:order_of_the_rose  weight 1"));

        // Test now applies the saved faction to the home village, which then reports it as its
        // special type.
        click("Test now");
        assertEquals("vr_ingame:order_of_the_rose", VillageFactionManager.getFaction(HOME).specialType);
    }

    @Test
    @Order(2)
    void h1_wizardNamesWhyNextIsBlocked() {
        run("/vrfaction");
        while (!"Faction Editor".equals(title())) click("< Back"); // the editor resumes where it was left
        click("+ Create a new faction");
        // With no name yet, Next stays disabled and the hint names the rule that is still unmet.
        assertFalse(active("Next >"));
        assertTrue(shown().contains("Add at least one name."));
        type("name", "Second Rose");
        click("Add");
        // The capitals, the space and the "!" each break the id rule.
        type("id", "Bad Id!");
        assertFalse(active("Next >"));
        assertTrue(shown().contains("File name: lowercase letters, numbers, _ and - only."));
        // This id is already taken by the file the first test saved.
        type("id", "order_of_the_rose");
        assertFalse(active("Next >"));
        assertTrue(shown().contains("A faction called 'order_of_the_rose' already exists here."));
        type("id", "second_rose");
        assertTrue(active("Next >"));
        // Escape leaves without saving, so second_rose is never written.
        console("esc");
    }

    @Test
    @Order(3)
    void h1_editingAFileKeepsFieldsTheEditorDoesNotKnow() throws Exception {
        Path file = dir.resolve("world/datapacks/vr_ingame/data/vr_ingame/vr_factions/hand_made.json");
        // The file carries a lore object and a weight that the wizard has no fields for; both must
        // survive an edit and save.
        Files.writeString(file, "{\"name_pool\":[\"Hand Made\"],\"weight\":4,\"lore\":{\"motto\":\"by hand\"}}");
        run("/vrfaction");
        while (!"Faction Editor".equals(title())) click("< Back");
        // Hand Made is listed above Order of the Rose, so the first Edit button belongs to the
        // hand-made file.
        assertTrue(shown().contains("Hand Made  (hand_made)\nOrder of the Rose  (order_of_the_rose)"), shown());
        click("Edit"); // the first row's
        assertFalse(((EditBox) widget("id")).isEditable(), "an existing id stays");
        // Six Next clicks move from step 1 to step 7, where Save is.
        for (int i = 0; i < 6; i++) click("Next >");
        click("Save");
        JsonObject json = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
        assertEquals("by hand", json.getAsJsonObject("lore").get("motto").getAsString());
        assertEquals(4, json.get("weight").getAsInt());
        console("esc");

        // a name that is not a string is dropped alone; the values after it are still read and kept
        Files.writeString(file, "{\"name_pool\":[\"Hand Made\",null,\"Handy\"],\"team_color\":\"gold\",\"cost_multiplier\":0.5,\"banner\":{\"base\":\"blue\"}}");
        run("/vrfaction");
        while (!"Faction Editor".equals(title())) click("< Back");
        click("Edit");
        for (int i = 0; i < 6; i++) click("Next >");
        click("Save");
        json = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
        // The null name is dropped while both strings stay, the colour and multiplier pass through
        // unchanged, and the banner is written back with an empty patterns list. The comparison
        // uses Gson's compact toString form.
        assertEquals("[\"Hand Made\",\"Handy\"] \"gold\" 0.5 {\"base\":\"blue\",\"patterns\":[]}",
                json.get("name_pool") + " " + json.get("team_color") + " " + json.get("cost_multiplier") + " " + json.get("banner"));
        console("esc");
    }

    @Test
    @Order(4)
    void h2_buildingEditorCapturesBetweenTwoCornersAndVerifies() throws Exception {
        // These blocks sit inside the box the corners below span, 40..44 by 64..66 by 40..44.
        run("/setblock 40 64 40 minecraft:cobblestone");
        run("/setblock 43 65 43 minecraft:oak_planks");
        run("/setblock 41 64 42 minecraft:white_bed[facing=east]");
        run("/vrstructure");
        assertEquals("Building Editor", title());
        click("+ Capture a new building");
        type("id", "stone_hut");
        assertTrue(shown().contains("vr_ingame:stone_hut"));
        click("Next >");
        assertEquals("Building Area", title());
        run("/tp 40 64 40");
        click("Corner A here");
        run("/tp 44 66 44");
        click("Corner B here");
        // The corners are inclusive: 44 - 40 + 1 = 5 wide, 66 - 64 + 1 = 3 high and 5 deep.
        assertTrue(shown().contains("Size: 5 x 3 x 5"), shown());
        click("Next >");
        click("Next >");
        assertEquals("Save & Verify", title());
        // The result area must start empty rather than showing the faction editor's "Saved ..."
        // line.
        assertTrue(shown().contains("Nothing written yet."), "no stale result from the faction editor");
        click("Save");
        assertTrue(shown().contains("Saved vr_ingame:stone_hut as a house."), shown());
        assertTrue(Files.exists(InGameStructurePack.nbtFile(server, "stone_hut")));
        assertEquals("house", InGameStructurePack.list(server).get("stone_hut").type());
        // Chat lines are counted before the click so that said(before) returns only what the click
        // produced.
        int before = dev.chatLog().size();
        click("Verify now  (rotate it against the road)");
        assertNull(screen());
        assertTrue(said(before).stream().anyMatch(l -> l.contains("Verifying §bvr_ingame:stone_hut")), said(before).toString());
        run("/vrstructure");
        assertEquals("Building Editor", title(), "verifying closed the session");
        console("esc");
        // One block is changed and the area recaptured through InGameStructurePack.capture
        // directly, bypassing the editor; /vrtest must then place the new capture.
        run("/setblock 43 65 43 minecraft:stone");
        InGameStructurePack.capture(server, level, new BlockPos(40, 64, 40), new BlockPos(44, 66, 44), "stone_hut", "Dev");
        run("/vrtest vr_ingame:stone_hut");
        assertEquals(Blocks.f_50069_, level.m_8055_(new BlockPos(50, 65, 50)).m_60734_(), "the preview shows the recaptured blocks");
        run("/vrtest stop");
    }

    @Test
    @Order(5)
    void h2_selectionButtonsMoveTheBoxAndAnOversizeBoxIsBlocked() {
        run("/vrstructure");
        click("+ Capture a new building");
        type("id", "long_wall");
        click("Next >");
        run("/tp 0 64 100");
        click("Corner A here");
        run("/tp 10 66 100");
        click("Corner B here");
        // The floor and roof come from the two corners' y values, 64 and 66; the buttons below
        // move them by one block each.
        assertTrue(shown().contains("Floor Y 64        Roof Y 66"), shown());
        click("Floor  -");
        click("Roof  +");
        assertTrue(shown().contains("Floor Y 63        Roof Y 67"), shown());
        // Clear resets both corners, and the floor and roof buttons are disabled until a corner is
        // set again.
        click("Clear");
        assertTrue(shown().contains("Corner A: not set"));
        assertFalse(active("Floor  -"));
        // Corner A is taken where the player now stands, x = 10, so reaching x = 80 gives 80 - 10
        // + 1 = 71 blocks, more than the 64 allowed.
        click("Corner A here");
        run("/tp 80 64 100");
        click("Corner B here");
        assertFalse(active("Next >"));
        assertTrue(shown().contains("Too big — no side may exceed 64 blocks."), shown());
        console("esc");

        run("/tp 200 64 100"); // a 5-wide mine with its floor closed, two open blocks just outside its wall
        run("/setblock 205 63 102 minecraft:air");
        run("/setblock 205 63 103 minecraft:air");
        run("/setblock 201 64 101 minecraft:chest");
        run("/vrstructure");
        while (!"Building Editor".equals(title())) click("< Back");
        click("+ Capture a new building");
        type("id", "small_mine");
        click("Produce");
        click("Mine");
        click("Next >");
        // Corner A is at 200, 64, 100, so the box spans x 200..204; after Floor - its floor is y
        // 63, and both opened blocks lie at x = 205, outside it.
        click("Corner A here");
        run("/tp 204 66 104");
        click("Corner B here");
        click("Floor  -");
        assertTrue(shown().contains("✖ No shaft opening.") && !active("Next >"), shown());
        console("esc");
        // The player is returned near spawn so later tests start from a known spot.
        run("/tp 0.5 64 0.5");
    }

    @Test
    @Order(6)
    void h3_overviewKeyShowsTheFactionsNumbersAndMaterials() {
        // Joining the village's team makes its faction the player's own, which is what the
        // overview key shows.
        run("/team join " + HOME);
        run("/givepoints 40");
        VillageFaction f = VillageFactionManager.getFaction(HOME);
        // Twenty-five wood is added directly to the stock so the Materials page has a known figure
        // to show against the faction's cap.
        VillageMaterialStock.add(level, f, ResourceFamily.WOOD, 25);
        console("key V");
        assertInstanceOf(FactionOverviewScreen.class, screen());
        String text = shown();
        assertTrue(text.contains("Villages: 1"), text);
        assertTrue(text.contains("Economy: " + f.economyPoints), text);
        assertTrue(text.contains("Expansion Fund: " + f.expansionPoints), text);
        click("Materials");
        assertTrue(shown().contains("Wood: 25 / " + VillageMaterialStock.capFor(level, f)), shown());
        click("Back");
        assertInstanceOf(FactionOverviewScreen.class, screen());
        console("esc");

        // The client logs back in at once so the tests that follow have a connected player.
        Minecraft.m_91087_().disconnect(); // logging out forgets the server's data
        assertFalse(VRClientCache.hasOverview);
        Minecraft.m_91087_().login("Dev");
    }

    /** Right-clicks a block on the open map, centred where the player stood when it opened. */
    static void rightClick(BlockPos origin, BlockPos at) {
        // The map opens centred on the origin block at screen point 213, 120 and shows two blocks
        // per pixel, with x across and z down. For example, a block 20 east and 10 south of the
        // origin is clicked at 223, 125; integer division rounds odd offsets toward the centre.
        console("click " + (213 + (at.m_123341_() - origin.m_123341_()) / 2) + " " + (120 + (at.m_123343_() - origin.m_123343_()) / 2) + " 1");
    }

    static List<String> said(int from) {
        // Returns the chat lines from index from onward, as plain strings.
        return dev.chatLog().subList(from, dev.chatLog().size()).stream().map(c -> c.getString()).toList();
    }

    @Test
    @Order(7)
    void h4_mapTeleportsToYourVillageAndSendsOrders() {
        BlockPos away = new BlockPos(150, 64, 150);
        run("/tp 150 64 150");
        console("key V");
        click("View on Map");
        assertInstanceOf(WorldMapScreen.class, screen());
        // The first claim centre of the home faction is used as the village's position on the map.
        BlockPos home = VillageClaimIntegration.getCentersForFaction(level, HOME).get(0);
        rightClick(away, home);
        click("Teleport to village");
        // The test compares a squared distance with 4 * 4, so the player must end up within 4
        // blocks of the centre.
        assertTrue(dev.m_20183_().m_123331_(home) < 4 * 4, "Dev stands at his village");
        console("esc");

        // a faction Dev leads, with two villages, beside the AI village
        run("/recruits faction leave");
        run("/recruits faction create guild");
        BlockPos a = new BlockPos(-200, 64, 0), b = new BlockPos(-200, 64, 100), at = new BlockPos(-200, 64, 50);
        run("/tp -200 64 50");
        VillageFaction guild = VillageFactionManager.getOrCreate("guild");
        VillageClaimIntegration.createVillageClaimAt(level, guild, a);
        VillageClaimIntegration.createVillageClaimAt(level, guild, b);
        VillageNPCGroupManager.NPCGroup garrison = VillageNPCGroupManager.createVillageGroup(level, guild, a);
        VillageNPCGroupManager.createVillageGroup(level, guild, b);
        // Four recruits are summoned at x -202..-199, z 3, within 8 blocks of centre a. The loop
        // then adds each of them to a's garrison unless it is already a member, so "Move troops
        // here" has troops to send.
        for (int i = 0; i < 4; i++) run("/summon recruits:recruit " + (-202 + i) + " 64 3");
        for (AbstractRecruitEntity r : level.m_45976_(AbstractRecruitEntity.class, new AABB(a).m_82400_(8)))
            if (!garrison.members.contains(r.m_20148_())) VillageNPCGroupManager.join(level, guild, garrison, r);
        console("key V");
        assertTrue(shown().contains("Villages: 2"), shown());
        click("View on Map");
        // With no source selected, and the home village no longer the player's own, the menu
        // offers nothing.
        rightClick(at, home);
        assertTrue(screen().widgets().isEmpty(), "no source yet, and not Dev's village any more");
        rightClick(at, a);
        click("Select as source");
        rightClick(at, b);
        // Attack is not offered on b, which belongs to the player's own faction.
        assertThrows(AssertionError.class, () -> widget("Attack this village"));
        int before = dev.chatLog().size();
        click("Move troops here");
        // The pattern accepts a single-digit count and either "troop" or "troops".
        assertTrue(said(before).get(0).matches("\\[Village Recruits\\] Moved \\d troops?\\."), said(before).toString());
        rightClick(at, home);
        before = dev.chatLog().size();
        click("Attack this village");
        assertTrue(said(before).contains("[Village Recruits] Attack launched against " + HOME + "."), said(before).toString());
        // Expansion points are set high here so that the cost of founding a village does not block
        // the click.
        guild.expansionPoints = 1000;
        BlockPos spot = new BlockPos(-552, 64, 56); // a chunk's centre, 320+ blocks from every centre
        rightClick(at, spot);
        before = dev.chatLog().size();
        click("Found a village here");
        assertTrue(said(before).get(0).startsWith("[Village Recruits] guild founded a new centre at -552, 64, 56"), said(before).toString());
        assertEquals("guild", VillageClaimIntegration.getFactionIdAtClaimCenter(level, spot));
        console("esc");
    }

    @Test
    @Order(8)
    void h5_everyMixinIsListedInTheConfigTheModDeclares() throws Exception {
        JsonObject cfg;
        // Reads the mixin config from the classpath, as packaged, rather than from the source
        // tree.
        try (InputStream in = getClass().getResourceAsStream("/village_recruits.mixins.json")) {
            cfg = JsonParser.parseString(new String(in.readAllBytes())).getAsJsonObject();
        }
        assertEquals("com.example.villagerecruits.mixin", cfg.get("package").getAsString());
        assertEquals(VRMixinPlugin.class.getName(), cfg.get("plugin").getAsString());
        // The client list must be exactly this one name; it is added to the listed set below so
        // that both lists are checked against the classes at once.
        assertEquals("[\"WorldMapContextMenuMixin\"]", cfg.get("client").toString());
        Set<String> listed = new HashSet<>();
        cfg.getAsJsonArray("mixins").forEach(e -> listed.add(e.getAsString()));
        listed.add("WorldMapContextMenuMixin");
        Set<String> mixins = new HashSet<>();
        // Lists only the top level of the plugin's package directory, reading each class file with
        // ASM without method bodies.
        try (Stream<Path> files = Files.list(Path.of(VRMixinPlugin.class.getResource(".").toURI()))) {
            for (Path p : files.toList()) {
                ClassNode node = new ClassNode();
                new ClassReader(Files.readAllBytes(p)).accept(node, ClassReader.SKIP_CODE);
                // @Mixin is looked for among the class-file annotations that are not visible at
                // runtime. The simple name is what follows the last '/' of the internal name.
                if (node.invisibleAnnotations != null && node.invisibleAnnotations.stream()
                        .anyMatch(a -> a.desc.equals("Lorg/spongepowered/asm/mixin/Mixin;")))
                    mixins.add(node.name.substring(node.name.lastIndexOf('/') + 1));
            }
        }
        // Set equality fails both on a @Mixin class missing from the config and on a listed name
        // with no such class.
        assertEquals(mixins, listed);
        try (InputStream in = getClass().getResourceAsStream("/META-INF/mods.toml")) {
            // The match includes a literal \n, so the file must use LF line endings there.
            assertTrue(new String(in.readAllBytes()).contains("[[mixins]]\nconfig=\"village_recruits.mixins.json\""));
        }
    }

    @Test
    @Order(9)
    void h5_theWariumShimAppliesOnlyWithWarium() {
        VRMixinPlugin plugin = new VRMixinPlugin();
        String shim = "com.example.villagerecruits.mixin.WariumAsyncTargetShimMixin";
        String target = "com.talhanation.recruits.entities.AbstractRecruitEntity";
        assertFalse(plugin.shouldApplyMixin(target, shim), "no Warium, no shim");
        // Other mixins still apply when recruitswr is absent, so the refusal above is specific to
        // the shim.
        assertTrue(plugin.shouldApplyMixin(target, "com.example.villagerecruits.mixin.RecruitClimbMixin"));
        LoadingModList.get().add(dir, "recruitswr");
        try {
            assertTrue(plugin.shouldApplyMixin(target, shim), "Warium with a Recruits lacking searchForTargetsAsync");
        } finally {
            // The mod is removed again in finally, so later tests and a failed assertion do not
            // leave it listed.
            LoadingModList.get().remove("recruitswr");
        }
    }
}
