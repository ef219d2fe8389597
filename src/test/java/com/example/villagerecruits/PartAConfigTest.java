/*
 * Starts a server from a temporary run directory seeded with one old single config file, then
 * checks that the mod splits it into five files, keeps or maps the old values, warns operators
 * about old pen limits and saves what the two fix commands change. The tests share one server, one
 * directory and the same config values, so their @Order matters: the warning test runs before
 * /vrfixanimalcap changes the cap it quotes.
 */
package com.example.villagerecruits;

import com.example.villagerecruits.config.VRConfig;
import net.minecraft.network.chat.Component;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** Part A through the host's start: an old single config file, the five new files, the pen and expansion fixes. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PartAConfigTest {
    /**
     * Being static, the directory is made once and shared by every test in the class, so files
     * written by earlier tests are still there later.
     */
    @TempDir
    static Path run;
    /**
     * Set once in start and shared by every test, so each test sees the players and config left by
     * the ones before it.
     */
    static MinecraftServer server;
    static ServerPlayer dev;
    static ServerPlayer guest;

    @BeforeAll
    static void start() throws Exception {
        Path config = Files.createDirectories(run.resolve("config"));
        // recruitNoInvulnFrames appears twice, false under [combat] and true under [features]; a1
        // expects false, so the [combat] value wins. The pen values 12, 6 and 8 are the old
        // defaults that a3 and a2 look for.
        Files.writeString(config.resolve("village_recruits-common.toml"), String.join("\n",
                "[pens]", "animalHardCap = 12", "cowsPerPen = 6", "sheepMaxBeforeSlaughter = 8",
                "[combat]", "recruitNoInvulnFrames = false",
                "[features]", "eliteSpawnChance = 0.2", "recruitKnockbackMult = 0.9", "recruitNoInvulnFrames = true",
                "[expansion]", "expansionMinDistance = 240", ""));
        server = Main.start(run);
        // Dev is the first player the server lists; the later tests treat it as the operator.
        dev = server.m_6846_().m_11314_().get(0);
        // Guest is the player without operator rights in a3 and a2.
        guest = Main.login(server, "Guest", 0);
    }

    static String chat(ServerPlayer p) {
        // The whole chat log, rendered and joined with newlines, so it includes messages from
        // login onward.
        return String.join("\n", p.chatLog().stream().map(Main::render).toList());
    }

    static String run(ServerPlayer p, String command) {
        // Recording the log size first lets the method return only the lines this command added,
        // not older chat.
        int before = p.chatLog().size();
        // The command runs as the player itself, so the player's permission level decides whether
        // it is accepted.
        server.m_129892_().m_230957_(p.m_20203_(), command);
        List<Component> out = p.chatLog().subList(before, p.chatLog().size());
        return String.join("\n", out.stream().map(Main::render).toList());
    }

    @Test
    @Order(1)
    void a1_modLoadsMigratesAndWritesFiveFiles() throws Exception {
        Path dir = run.resolve("config/village_recruits");
        for (String f : List.of("economy", "military", "politics", "building", "general"))
            assertTrue(Files.exists(dir.resolve(f + ".toml")), f + ".toml");
        // The old file must be gone; it is kept under a .migrated name instead.
        assertFalse(Files.exists(run.resolve("config/village_recruits-common.toml")));
        assertTrue(Files.exists(run.resolve("config/village_recruits-common.toml.migrated")));
        // features.* feeds the elites section; combat keeps its own value before falling back to features.*
        assertEquals(0.2, VRConfig.COMMON.ELITE_SPAWN_CHANCE.get());
        // False even though [features] says true, because [combat] keeps its own value.
        assertFalse(VRConfig.COMMON.RECRUIT_NO_INVULN_FRAMES.get());
        assertEquals(0.9, VRConfig.COMMON.RECRUIT_KNOCKBACK_MULT.get());
        assertEquals(240, VRConfig.COMMON.EXPANSION_MIN_DISTANCE.get());
        // a value the old file lacked comes in at its default
        assertEquals(0.01, VRConfig.COMMON.SPECIAL_FACTION_CHANCE.get());
        // The default is written out to politics.toml as well as loaded.
        assertTrue(Files.readString(dir.resolve("politics.toml")).contains("specialFactionChance = 0.01"));
        assertTrue(net.minecraftforge.network.NetworkRegistry.findChannel(
                new net.minecraft.resources.ResourceLocation("village_recruits:main")).messageCount() > 0, "channel registered on common setup");
    }

    @Test
    @Order(2)
    void a3_operatorLoginWarnsAboutOldPenDefaults() {
        assertTrue(chat(dev).contains("Pen animal limits are still at the old defaults (animalHardCap 12)"));
        // The warning's button is the first sibling of the last chat line; clicking it runs the
        // fix command.
        Component button = dev.chatLog().get(dev.chatLog().size() - 1).getSiblings().get(0);
        assertEquals("/vrfixanimalcap", button.getStyle().getClickEvent().getValue());
        assertEquals("", chat(guest), "players without operator rights get no warning");
    }

    @Test
    @Order(3)
    void a2_fixAnimalCapSetsAndSavesThePenLimits() throws Exception {
        // Guest lacks level 2, so the command does nothing and the cap stays at the old 12.
        assertFalse(run(guest, "/vrfixanimalcap").contains("updated"), "needs operator level 2");
        assertEquals(12, VRConfig.COMMON.ANIMAL_HARD_CAP.get());

        assertTrue(run(dev, "/vrfixanimalcap").contains("Pen population limits updated in economy.toml"));
        // The three limits go from 12, 6, 8 to 6, 4, 5.
        assertEquals(List.of(6, 4, 5), List.of(VRConfig.COMMON.ANIMAL_HARD_CAP.get(),
                VRConfig.COMMON.COWS_PER_PEN.get(), VRConfig.COMMON.SHEEP_MAX_BEFORE_SLAUGHTER.get()));
        String file = Files.readString(run.resolve("config/village_recruits/economy.toml"));
        assertTrue(file.contains("animalHardCap = 6") && file.contains("cowsPerPen = 4") && file.contains("sheepMaxBeforeSlaughter = 5"));
        // A second run finds the values already set and reports that instead of writing again.
        assertTrue(run(dev, "/vrfixanimalcap").contains("already at the recommended values"));
    }

    @Test
    @Order(4)
    void a4_fixExpansionDistanceSavesPolitics() throws Exception {
        // The reply quotes the value 240 loaded from the old file.
        assertTrue(run(dev, "/vrfixexpandist").contains("Expansion min distance set to 320 blocks (was 240)"));
        assertTrue(Files.readString(run.resolve("config/village_recruits/politics.toml")).contains("expansionMinDistance = 320"));
        // Running it again is a no-op once the value is 320.
        assertTrue(run(dev, "/vrfixexpandist").contains("already 320"));
    }
}
