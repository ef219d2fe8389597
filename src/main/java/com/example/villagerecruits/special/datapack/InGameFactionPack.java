package com.example.villagerecruits.special.datapack;

import com.example.villagerecruits.datapack.InGameWorldPack;
import com.google.gson.JsonObject;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;

/**
 * Player-authored special-faction drafts stored in the in-game world pack
 * ({@link InGameWorldPack}) under the {@code vr_factions} data directory. On save the JSON is run
 * through {@link FactionDefinition#parse}, written, and the pack is reloaded.
 */
public final class InGameFactionPack {

    private static final Logger LOGGER = LogUtils.getLogger();

    public static final String DIR = "vr_factions";
    public static final String PACK = "vr_ingame";
    /**
     * This namespace forms the ids handed to FactionDefinition.parse in save().
     */
    public static final String NAMESPACE = "vr_ingame";

    private InGameFactionPack() {}

    /** The in-game world pack root. */
    public static Path root(MinecraftServer server) { return InGameWorldPack.root(server); }

    /** The faction-drafts directory. */
    public static Path factionsDir(MinecraftServer server) {
        return InGameWorldPack.dataDir(server, DIR);
    }

    public static String fullId(String id) { return InGameWorldPack.fullId(id); }

    /** Display path of a faction draft file. */
    public static String displayPath(String id) { return InGameWorldPack.displayPath(DIR, id, ".json"); }

    /** Sanitizes {@code raw}; returns {@code null} if it is invalid or one of the reserved ids
     * {@code normal} / {@code *}. */
    public static String sanitize(String raw) {
        String s = InGameWorldPack.sanitize(raw);
        if (s == null) return null;
        // Reserved ids are checked after sanitizing, so this tests the sanitized form.
        if ("normal".equals(s) || "*".equals(s)) return null;
        return s;
    }

    // ---------------- faction drafts ----------------

    /** id → JSON source for every faction draft already in the drafts directory. */
    public static Map<String, String> listDrafts(MinecraftServer server) {
        Map<String, String> out = new LinkedHashMap<>();
        Path dir = factionsDir(server);
        // A missing drafts directory is not an error; it yields an empty map.
        if (!Files.isDirectory(dir)) return out;
        try (Stream<Path> files = Files.list(dir)) {
            // Sorting by path makes the map order follow file names, so it is the same on every
            // call.
            files.filter(p -> p.getFileName().toString().endsWith(".json"))
                    .sorted().forEach(p -> {
                        String name = p.getFileName().toString();
                        // Strips the suffix, e.g. "guards.json" becomes id "guards".
                        String id = name.substring(0, name.length() - ".json".length());
                        // Files whose stem fails sanitize, including "normal" and "*", are left
                        // out of the listing.
                        if (sanitize(id) == null) return;
                        try {
                            out.put(id, Files.readString(p));
                        } catch (IOException readFailure) {
                            LOGGER.warn("[village_recruits] cannot read in-game faction '{}': {}",
                                    id, readFailure.getMessage());
                        }
                    });
        } catch (IOException e) {
            // If listing fails partway, the drafts collected so far are still returned.
            LOGGER.warn("[village_recruits] cannot list in-game factions: {}", e.getMessage());
        }
        return out;
    }

    /**
     * Parses the JSON as a faction definition, writes it to the drafts directory, and reloads the
     * pack. Returns the non-fatal load warnings.
     */
    public static List<String> save(MinecraftServer server, String id, JsonObject json) throws IOException {
        List<String> warnings = new ArrayList<>();
        // The parsed definition is discarded; only its warnings are kept. Anything parse throws
        // propagates before any file is written or the pack reloaded.
        FactionDefinition.parse(ResourceLocation.fromNamespaceAndPath(NAMESPACE, id), json, warnings);
        InGameWorldPack.ensurePackMeta(server);
        InGameWorldPack.writeJson(factionsDir(server).resolve(id + ".json"), json);
        reload(server);
        return warnings;
    }

    /** Deletes a faction draft. */
    public static boolean delete(MinecraftServer server, String id) throws IOException {
        Path file = factionsDir(server).resolve(id + ".json");
        // The pack is reloaded only when a file was actually removed.
        if (!Files.deleteIfExists(file)) return false;
        reload(server);
        return true;
    }

    /** Hot-reload the in-game world pack. */
    public static void reload(MinecraftServer server) {
        InGameWorldPack.reload(server);
    }

    public static JsonObject parseJson(String raw) {
        return InGameWorldPack.parseJson(raw);
    }
}
