package com.example.villagerecruits.structures.meta;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLPaths;

/**
 * Store delle meta per-struttura, ricostruito all'avvio del server da tre strati in ordine:
 * default inglobati nel jar, JSON del datapack sotto {@value #DATAPACK_DIR}, config in-game
 * {@code <config>/village_recruits/structure_meta.json}. Gli strati successivi sovrascrivono
 * le chiavi uguali.
 *
 * Accessor thread-safe. Una chiave sconosciuta restituisce null.
 */
@Mod.EventBusSubscriber(modid = "village_recruits")
public final class StructureMetaStore {
    private StructureMetaStore() {}

    /**
     * Pretty printing keeps the saved config indented for hand editing.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * A TypeToken is needed because the generic type is erased at runtime. LinkedHashMap keeps the
     * file order on load and on save.
     */
    private static final Type MAP_TYPE = new TypeToken<LinkedHashMap<String, StructureMeta>>() {}.getType();
    private static final String DATAPACK_DIR = "vr_structure_meta";
    private static final String BUNDLED_META = "/assets/village_recruits/vr_defaults/structure_meta.json";

    /**
     * MAP is the merged view used for lookups. Both maps are guarded by the class lock.
     */
    private static final Map<String, StructureMeta> MAP = new LinkedHashMap<>();
    /** Lo strato config da solo (letto dal config e aggiunto con put): l'unico che saveConfig scrive. */
    private static final Map<String, StructureMeta> CONFIG = new LinkedHashMap<>();

    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) { load(event.getServer()); }

    /** Carica le meta sul server in avvio: defaults inglobati -> datapack -> config in-game. */
    public static synchronized void load(MinecraftServer server) {
        reload(server.m_177941_());
    }

    /** Ricarica le meta: svuota lo store e lo ricrea dagli stessi strati, cosi' una meta rimossa
     *  non resta in memoria. Un errore in uno strato non impedisce il caricamento degli altri. */
    public static synchronized void reload(ResourceManager rm) {
        // CONFIG is cleared too. If the config then fails to parse, CONFIG stays empty, and the
        // next put rewrites the file with only new entries. The .bad copy keeps the old content.
        MAP.clear();
        CONFIG.clear();
        // Each layer is in its own try, so one failure does not skip later layers. The call order
        // fixes precedence.
        try { loadBundled(); } catch (Throwable t) {
            System.err.println("[VR META] Errore caricando i default inglobati: " + t.getMessage());
        }
        try { loadDatapack(rm); } catch (Throwable t) {
            System.err.println("[VR META] Errore caricando gli override datapack: " + t.getMessage());
        }
        try { loadConfig(); } catch (Throwable t) {
            System.err.println("[VR META] Errore caricando il config: " + t.getMessage());
        }
    }

    /** Default inglobati nel jar, letti dal classpath. */
    private static void loadBundled() {
        try (InputStream in = StructureMetaStore.class.getResourceAsStream(BUNDLED_META)) {
            if (in == null) return;
            try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                Map<String, StructureMeta> loaded = GSON.fromJson(r, MAP_TYPE);
                if (loaded == null) return;
                for (Map.Entry<String, StructureMeta> e : loaded.entrySet()) {
                    StructureMeta m = e.getValue();
                    if (m == null) continue;
                    // A key inside the value wins over the JSON map key.
                    if (m.key == null || m.key.isEmpty()) m.key = e.getKey();
                    MAP.put(m.key, m);
                }
            }
        } catch (Throwable t) {
            System.err.println("[VR META] Default inglobati non validi: " + t.getMessage());
        }
    }

    private static void loadDatapack(ResourceManager rm) {
        // Cerchiamo ogni .json sotto data/<ns>/vr_structure_meta/.
        Map<ResourceLocation, Resource> found = rm.m_214159_(DATAPACK_DIR,
                rl -> rl.m_135815_().endsWith(".json"));
        for (Map.Entry<ResourceLocation, Resource> e : found.entrySet()) {
            try (Reader r = new InputStreamReader(
                    e.getValue().m_215507_(), StandardCharsets.UTF_8)) {
                // One meta per file, and its key must be inside the JSON; there is no fallback to
                // the file name. Files without a key are skipped silently.
                StructureMeta m = GSON.fromJson(r, StructureMeta.class);
                if (m != null && m.key != null && !m.key.isEmpty()) MAP.put(m.key, m);
            } catch (Throwable t) {
                System.err.println("[VR META] Datapack " + e.getKey() + " non valido: " + t.getMessage());
                // Una meta rotta non deve mai bloccare il caricamento ne' far crashare il server.
            }
        }
    }

    // ======================== CONFIG IN-GAME ========================

    private static Path configPath() {
        return FMLPaths.CONFIGDIR.get()
                .resolve("village_recruits").resolve("structure_meta.json");
    }

    private static void loadConfig() {
        Path p = configPath();
        if (!Files.exists(p)) return;
        try (Reader r = Files.newBufferedReader(p, StandardCharsets.UTF_8)) {
            Map<String, StructureMeta> loaded = GSON.fromJson(r, MAP_TYPE);
            if (loaded == null) return;
            for (Map.Entry<String, StructureMeta> e : loaded.entrySet()) {
                StructureMeta m = e.getValue();
                if (m == null) continue;
                if (m.key == null || m.key.isEmpty()) m.key = e.getKey();
                MAP.put(m.key, m); // sovrascrive un eventuale datapack con la stessa chiave
                CONFIG.put(m.key, m);
            }
        } catch (Throwable t) {
            System.err.println("[VR META] Config non valido (copiato in structure_meta.json.bad): " + t.getMessage());
            // Parsing fails before any entry is added. REPLACE_EXISTING keeps only the latest bad
            // copy.
            try { Files.copy(p, p.resolveSibling("structure_meta.json.bad"), StandardCopyOption.REPLACE_EXISTING); } catch (Throwable ignored) {}
        }
    }

    /** Persiste lo strato config, non i default ne' il datapack (best-effort). */
    public static synchronized void saveConfig() {
        Path p = configPath();
        try {
            Files.createDirectories(p.getParent());
            try (Writer w = Files.newBufferedWriter(p, StandardCharsets.UTF_8)) {
                // Writes the whole CONFIG layer, replacing the file's previous content.
                GSON.toJson(CONFIG, MAP_TYPE, w);
            }
        } catch (Throwable t) {
            System.err.println("[VR META] Impossibile salvare il config: " + t.getMessage());
        }
    }

    /** La meta per questa chiave, o {@code null} se sconosciuta. */
    public static synchronized StructureMeta get(String key) { return key == null ? null : MAP.get(key); }

    /** La meta solo se {@code verified == true}, altrimenti {@code null}. */
    public static synchronized StructureMeta getVerified(String key) {
        StructureMeta m = get(key);
        return (m != null && m.verified) ? m : null;
    }

    /** True se la chiave e' stata verificata. */
    public static synchronized boolean isVerified(String key) {
        StructureMeta m = get(key);
        return m != null && m.verified;
    }

    /** Aggiunge/aggiorna una meta e salva il config. */
    public static synchronized void put(StructureMeta meta) {
        // Invalid metas are ignored without logging.
        if (meta == null || meta.key == null || meta.key.isEmpty()) return;
        MAP.put(meta.key, meta);
        CONFIG.put(meta.key, meta);
        // Every put rewrites the whole config file.
        saveConfig();
    }

    /** Snapshot di tutte le meta caricate. */
    public static synchronized Collection<StructureMeta> all() { return new ArrayList<>(MAP.values()); }
}
