package com.example.villagerecruits.structures.meta;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.forgespi.language.IModFileInfo;
import net.minecraftforge.forgespi.locating.IModFile;

/**
 * Registro delle strutture catturate: chiave {@code vr_captured:<nome>} -> CompoundTag della struttura.
 *
 * Origini (in ordine): 1) catture inglobate nel jar sotto {@code assets/village_recruits/vr_defaults/captured/};
 * 2) {@code <config>/village_recruits/captured/<nome>.nbt}. A parità di nome vince il file del config,
 * caricato per ultimo.
 */
@Mod.EventBusSubscriber(modid = "village_recruits")
public final class CapturedStructures {
    private CapturedStructures() {}
    /** Prefisso delle chiavi generate in-game. */
    public static final String PREFIX = "vr_captured:";
    /**
     * A plain LinkedHashMap; every access goes through synchronized methods. Iteration follows
     * load order, and re-putting a key keeps its first position.
     */
    private static final Map<String, CompoundTag> MAP = new LinkedHashMap<>();
    /** Ricarica le catture all'avvio del server. */
    @SubscribeEvent public static void onServerStarted(ServerStartedEvent event) { load(); }

    /** Ricarica da jar + cartella config. */
    public static synchronized void load() {
        // Cleared first so files deleted since the last load disappear. Bundled files load before
        // the config folder, so the config wins on the same name.
        MAP.clear();
        loadBundled();
        loadDir(dir());
    }

    private static void loadBundled() {
        try {
            IModFileInfo info = ModList.get().getModFileById("village_recruits");
            // No mod file or no bundled folder means nothing to load, not an error.
            if (info == null) return;
            IModFile file = info.getFile();
            Path root = file.findResource("assets", "village_recruits", "vr_defaults", "captured");
            if (root == null || !Files.exists(root)) return;
            loadDir(root);
        } catch (Throwable t) {
            // Catture inglobate assenti o corrotte non devono bloccare l'avvio.
            System.err.println("[VR CAPTURE] Impossibile caricare le catture inglobate: " + t.getMessage());
        }
    }

    private static void loadDir(Path dir) {
        if (dir == null || !Files.isDirectory(dir)) return;
        try (Stream<Path> files = Files.list(dir)) {
            // Only names ending in ".nbt", case-sensitive, and only the top level of the folder.
            // Two files giving the same name overwrite each other in listing order.
            files.filter(p -> p.getFileName().toString().endsWith(".nbt")).forEach(p -> {
                try (InputStream in = new BufferedInputStream(Files.newInputStream(p))) {
                    CompoundTag tag = NbtIo.m_128939_(in);
                    if (tag != null && tag.m_128441_("blocks")) {
                        String name = tag.m_128461_("name");
                        // An empty name falls back to the file name without ".nbt" (house_1.nbt
                        // becomes house_1). That name is set on the tag, unsanitised, so it
                        // matches the key.
                        if (name.isEmpty()) {
                            name = p.getFileName().toString().replaceFirst("\\.nbt$", "");
                            tag.m_128359_("name", name);
                        }
                        MAP.put(PREFIX + name, tag);
                    }
                } catch (Throwable t) {
                    // One unreadable file is logged and skipped; the rest still load.
                    System.err.println("[VR CAPTURE] Impossibile leggere " + p + ": " + t.getMessage());
                }
            });
        } catch (Throwable t) {
            System.err.println("[VR CAPTURE] Errore elencando le catture: " + t.getMessage());
        }
    }

    /** Chiave ({@link #PREFIX}+nome) -> Structure, o {@code null}. */
    public static synchronized CompoundTag get(String key) { return key == null ? null : MAP.get(key); }

    /** Salva una cattura in-game: in memoria subito (usabile senza riavvio) + best-effort su file
     *  {@code <config>/village_recruits/captured/<name>.nbt} (persa al riavvio se l'I/O fallisce).
     *  @return la chiave registrata. */
    public static synchronized String save(String name, CompoundTag tag) {
        // Sanitizza il nome: solo minuscole, cifre e underscore.
        name = name.trim().toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_]", "_");
        // " My House!" becomes "my_house_". Distinct names can collide ("a-b" and "a b" both give
        // "a_b"), and the later save replaces the earlier.
        tag.m_128359_("name", name);
        String key = PREFIX + name;
        // Registered before the write, so the capture stays usable until the next load even if the
        // file write fails.
        MAP.put(key, tag);
        try {
            Path dir = dir();
            Files.createDirectories(dir);
            Path file = dir.resolve(name + ".nbt");
            try (OutputStream out = new BufferedOutputStream(Files.newOutputStream(file))) {
                NbtIo.m_128947_(tag, out);
            }
        } catch (Throwable t) {
            System.err.println("[VR CAPTURE] Impossibile salvare " + name + ": " + t.getMessage());
        }
        return key;
    }

    /** Cartella delle catture in-game: {@code <config>/village_recruits/captured/}. */
    private static Path dir() {
        return FMLPaths.CONFIGDIR.get()
                .resolve("village_recruits").resolve("captured");
    }
}
