/*
 * Builds paths and ids for a datapack folder inside the world save and writes its JSON files.
 * dataDir locates a category's files, sanitize and fullId turn a typed name into a namespaced id,
 * ensurePackMeta writes the required pack.mcmeta, and reload makes the server read new files.
 */
package com.example.villagerecruits.datapack;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.regex.Pattern;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;

/**
 * Datapack in the world save that holds content made in game. Files are plain JSON under
 * {@code data/vr_ingame/<category>/}.
 */
public final class InGameWorldPack {

    private InGameWorldPack() {}

    /**
     * PACK names the folder under datapacks, NAMESPACE the folder under data and the prefix fullId
     * adds; both hold the same value.
     */
    public static final String PACK = "vr_ingame";
    public static final String NAMESPACE = "vr_ingame";


    private static final int PACK_FORMAT = 15;

    private static final Gson PRETTY = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Ids are 1 to 32 characters from lowercase letters, digits, underscore and hyphen.
     */
    private static final Pattern VALID_ID = Pattern.compile("[a-z0-9_-]{1,32}");

    /** {@code <world>/datapacks/vr_ingame}. */
    public static Path root(MinecraftServer server) {
        return server.m_129843_(LevelResource.f_78180_).resolve(PACK);
    }

    public static Path dataDir(MinecraftServer server, String category) {
        return root(server).resolve("data").resolve(NAMESPACE).resolve(category);
    }

    public static String fullId(String id) {
        return NAMESPACE + ":" + id;
    }


    public static String displayPath(String category, String id, String extension) {
        return "datapacks/" + NAMESPACE + "/data/" + NAMESPACE + "/" + category + "/" + id + extension;
    }

    public static String sanitize(String raw) {
        if (raw == null) return null;
        // Trimming and lowercasing happen before the match, so " Farm-1 " becomes "farm-1", while
        // "my farm" or a 33-character name gives null.
        String s = raw.trim().toLowerCase(Locale.ROOT);
        return VALID_ID.matcher(s).matches() ? s : null;
    }

    /** Creates {@code pack.mcmeta} if it doesn't exist yet. Without it the datapack doesn't load. */
    public static void ensurePackMeta(MinecraftServer server) throws IOException {
        Path meta = root(server).resolve("pack.mcmeta");
        // An existing pack.mcmeta is left as is, even if its pack_format differs from PACK_FORMAT.
        if (Files.exists(meta)) return;
        JsonObject pack = new JsonObject();
        pack.addProperty("pack_format", PACK_FORMAT);
        pack.addProperty("description", "Village Recruits - made in game");
        JsonObject o = new JsonObject();
        o.add("pack", pack);
        Files.createDirectories(root(server));
        Files.writeString(meta, PRETTY.toJson(o));
    }

    public static void writeJson(Path file, JsonElement json) throws IOException {
        // Parent folders are created first, so a category without a folder yet can still be
        // written.
        Files.createDirectories(file.getParent());
        Files.writeString(file, PRETTY.toJson(json));
    }

    /** Runs {@code /reload} with the server's own command source. */
    public static void reload(MinecraftServer server) {
        server.m_129892_().m_230957_(server.m_129893_(), "reload");
    }

    /** Parses an object; returns {@code null} if invalid. */
    public static JsonObject parseJson(String raw) {
        // Any exception yields null, so both malformed text and valid JSON whose root is not an
        // object, such as an array, come back as null.
        try {
            return JsonParser.parseString(raw).getAsJsonObject();
        } catch (Exception e) {
            return null;
        }
    }
}
