package com.example.villagerecruits.structures.ingame;

import com.example.villagerecruits.datapack.InGameWorldPack;
import com.example.villagerecruits.structures.production.ProductionSubtype;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

import org.slf4j.Logger;

/**
 * Buildings captured in game, kept in the world's in-game pack ({@link InGameWorldPack}) under
 * {@code data/vr_ingame/vr_structures/}: {@code <id>.nbt} holds the blocks (name, width, height,
 * depth, blocks [{x,y,z,block,state}], no entities) and {@code <id>.json} the descriptor (type,
 * subtype, categories, origin = the box's minimum corner, area = the work area in structure cells).
 * Known everywhere as {@code vr_ingame:<id>}.
 */
public final class InGameStructurePack {

    /**
     * Read failures and listing failures are only logged here; callers get null or a shorter map
     * and never an exception.
     */
    private static final Logger LOGGER = LogUtils.getLogger();

    public static final String DIR = "vr_structures";
    /** StructureMetaStore's datapack layer. */
    public static final String META_DIR = "vr_structure_meta";

    public static final List<String> TYPES = List.of("house", "work", "production", "tower");
    /**
     * Follows the declaration order of ProductionSubtype, one metaSubtype() string per constant.
     */
    public static final List<String> SUBTYPES = Arrays.stream(ProductionSubtype.values()).map(ProductionSubtype::metaSubtype).toList();
    /** The village types a building may be used in; none listed means all. */
    public static final List<String> CATEGORIES = List.of("plains", "desert", "savanna", "snowy", "taiga");

    /**
     * hasNbt is whether <id>.nbt existed at listing time; rawDescriptor is the JSON text exactly
     * as read, including fields the record does not carry.
     */
    public record Entry(String id, String type, String subtype, List<String> categories, boolean hasNbt, String rawDescriptor) {}

    /** The blocks of each {@code vr_ingame:} id read so far; forgotten on {@code /reload}, on capture and on delete. */
    private static final Map<String, CompoundTag> READ = new ConcurrentHashMap<>();

    private InGameStructurePack() {}

    public static String sanitize(String raw) { return InGameWorldPack.sanitize(raw); }

    public static String fullKey(String id) { return InGameWorldPack.fullId(id); }

    public static String displayPath(String id) { return InGameWorldPack.displayPath(DIR, id, ".nbt"); }

    public static boolean isProduction(String type) { return "production".equals(type); }

    public static boolean isTower(String type) { return "tower".equals(type); }

    public static Path nbtFile(MinecraftServer server, String id) { return InGameWorldPack.dataDir(server, DIR).resolve(id + ".nbt"); }

    public static Path metaFile(MinecraftServer server, String id) { return InGameWorldPack.dataDir(server, META_DIR).resolve(id + ".json"); }

    private static Path descriptorFile(MinecraftServer server, String id) {
        return InGameWorldPack.dataDir(server, DIR).resolve(id + ".json");
    }

    /** The saved blocks of {@code id} (read once from {@link #nbtFile}), or null when there are none. */
    public static CompoundTag nbt(MinecraftServer server, String id) {
        // A null result stores nothing in the map, so a missing or unreadable file is tried again
        // on the next call instead of being remembered as absent.
        return READ.computeIfAbsent(id, k -> {
            Path file = nbtFile(server, k);
            if (!Files.exists(file)) return null;
            try (InputStream in = Files.newInputStream(file)) {
                return NbtIo.m_128939_(in);
            } catch (IOException e) {
                // An unreadable file counts as no blocks for this call; the next call reads it
                // again.
                LOGGER.warn("[village_recruits] cannot read {}: {}", file, e.getMessage());
                return null;
            }
        });
    }

    /** Forgets every read structure (the pack was reloaded). */
    public static void forget() { READ.clear(); }

    /** id → entry for every descriptor in the pack, by id. */
    public static Map<String, Entry> list(MinecraftServer server) {
        // Files are visited in sorted order and kept in a LinkedHashMap, so entries come out
        // ordered by file name.
        Map<String, Entry> out = new LinkedHashMap<>();
        Path dir = InGameWorldPack.dataDir(server, DIR);
        if (!Files.isDirectory(dir)) return out;
        try (Stream<Path> files = Files.list(dir)) {
            for (Path p : (Iterable<Path>) files.sorted()::iterator) {
                String name = p.getFileName().toString();
                // Only .json files count. The id is the sanitized name without its 5-character
                // extension, so "mill.json" gives sanitize("mill"). Two names that sanitize to the
                // same id leave only the later one in sort order.
                String id = name.endsWith(".json") ? sanitize(name.substring(0, name.length() - 5)) : null;
                String raw = id == null ? null : Files.readString(p);
                JsonObject o = raw == null ? null : InGameWorldPack.parseJson(raw);
                // Non-JSON files and descriptors that give no object are skipped without a
                // warning.
                if (o == null) continue;
                List<String> cats = new ArrayList<>();
                if (o.has("categories")) for (JsonElement e : o.getAsJsonArray("categories")) cats.add(e.getAsString());
                // A descriptor without "type" lists as "house", and one without "subtype" lists as
                // "".
                out.put(id, new Entry(id, o.has("type") ? o.get("type").getAsString() : "house",
                        o.has("subtype") ? o.get("subtype").getAsString() : "", cats, Files.exists(nbtFile(server, id)), raw));
            }
        } catch (IOException | RuntimeException e) {
            // The catch is outside the loop, so one bad file ends the listing. Entries gathered
            // before it are still returned.
            LOGGER.warn("[village_recruits] cannot list in-game structures: {}", e.getMessage());
        }
        return out;
    }

    /** Saves the blocks between {@code min} and {@code max} (air left out) as {@code <id>.nbt}; returns the size. */
    public static Vec3i capture(MinecraftServer server, ServerLevel level, BlockPos min, BlockPos max, String id, String author)
            throws IOException {
        // The bounds are inclusive on every axis: min x 10 and max x 14 give a width of 5. If max
        // is below min on an axis, the size there is 0 or less and no blocks are saved.
        Vec3i size = new Vec3i(max.m_123341_() - min.m_123341_() + 1, max.m_123342_() - min.m_123342_() + 1,
                max.m_123343_() - min.m_123343_() + 1);
        ListTag blocks = new ListTag();
        // Block positions are stored relative to min, so each one lies in 0..size-1 on its axis.
        for (int x = 0; x < size.m_123341_(); x++) {
            for (int y = 0; y < size.m_123342_(); y++) {
                for (int z = 0; z < size.m_123343_(); z++) {
                    BlockState state = level.m_8055_(min.m_7918_(x, y, z));
                    if (state.m_60795_()) continue;
                    CompoundTag b = new CompoundTag();
                    b.m_128405_("x", x);
                    b.m_128405_("y", y);
                    b.m_128405_("z", z);
                    b.m_128359_("block", ForgeRegistries.BLOCKS.getKey(state.m_60734_()).toString());
                    b.m_128365_("state", NbtUtils.m_129202_(state));
                    blocks.add(b);
                }
            }
        }
        CompoundTag root = new CompoundTag();
        root.m_128359_("name", id);
        root.m_128359_("author", author);
        root.m_128405_("width", size.m_123341_());
        root.m_128405_("height", size.m_123342_());
        root.m_128405_("depth", size.m_123343_());
        root.m_128365_("blocks", blocks);
        // The entities list is always written empty; capture never records entities.
        root.m_128365_("entities", new ListTag());
        InGameWorldPack.ensurePackMeta(server);
        Path file = nbtFile(server, id);
        // The folder is created on the first capture into a fresh pack.
        Files.createDirectories(file.getParent());
        try (OutputStream out = Files.newOutputStream(file)) {
            NbtIo.m_128947_(root, out);
        }
        // The cache entry is dropped only after the file is fully written, so the next nbt() call
        // reads the new blocks.
        READ.remove(id);
        return size;
    }

    /**
     * Writes {@code <id>.json} on top of {@code original}: type, subtype (production only),
     * categories, the box origin when given, and the work area converted to structure cells.
     */
    public static void saveDescriptor(MinecraftServer server, String id, String type, List<String> categories,
                                      JsonObject original, String subtype, int[] boxMin, int[] area) throws IOException {
        // The copy keeps the caller's original object unchanged.
        JsonObject o = original != null ? original.deepCopy() : new JsonObject();
        o.addProperty("type", type);
        // A non-production type drops any subtype the original carried.
        if (isProduction(type)) o.addProperty("subtype", subtype); else o.remove("subtype");
        JsonArray cats = new JsonArray();
        categories.forEach(cats::add);
        o.add("categories", cats);
        // Without boxMin, an origin already in the original is kept and still used for the area
        // below.
        if (boxMin != null) o.add("origin", ints(boxMin));
        // For non-production types the area is ignored, and an "area" already in the original
        // stays as it was.
        if (area != null && isProduction(type)) {
            // Thrown before anything is written, so the descriptor on disk is untouched.
            if (!o.has("origin")) throw new IllegalArgumentException("Select the building's corners too: its work area is kept relative to them.");
            JsonArray origin = o.getAsJsonArray("origin");
            int[] cells = new int[6];
            // area holds two corners as six world coordinates; i % 3 pairs each with origin x, y,
            // z. For example, origin [100,64,-20] and area [102,64,-18,110,70,-10] give
            // [2,0,2,10,6,10].
            for (int i = 0; i < 6; i++) cells[i] = area[i] - origin.get(i % 3).getAsInt();
            o.add("area", ints(cells));
        }
        InGameWorldPack.ensurePackMeta(server);
        InGameWorldPack.writeJson(descriptorFile(server, id), o);
    }

    private static JsonArray ints(int[] values) {
        JsonArray a = new JsonArray();
        for (int v : values) a.add(v);
        return a;
    }

    /** Deletes the descriptor, the blocks and the meta of {@code id}; false when none existed. */
    public static boolean delete(MinecraftServer server, String id) throws IOException {
        boolean any = false;
        // The cache entry is dropped first, so a later nbt() call never returns blocks of a file
        // that was deleted.
        READ.remove(id);
        // With |= every delete still runs after an earlier one returns true. An IOException stops
        // the loop and leaves the remaining files in place.
        for (Path p : List.of(descriptorFile(server, id), nbtFile(server, id), metaFile(server, id))) any |= Files.deleteIfExists(p);
        return any;
    }
}
