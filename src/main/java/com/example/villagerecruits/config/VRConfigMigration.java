package com.example.villagerecruits.config;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.UnmodifiableConfig;
import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.mojang.logging.LogUtils;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.loading.FMLPaths;

import org.slf4j.Logger;

/**
 * Migra il vecchio unico file {@code village_recruits-common.toml} nei nuovi file sotto
 * {@code config/village_recruits/} (economy, military, politics, building, general).
 *
 * <p>Ordine delle operazioni:
 * <ol>
 *   <li>si copia in memoria il contenuto del vecchio file</li>
 *   <li>per ogni nuovo spec, si riversano nel file nuovo i valori vecchi trovati e si salva</li>
 *   <li>si rinomina il vecchio file in {@code .migrated}</li>
 * </ol>
 *
 * <p>Alcune sezioni nuove prendono i valori da {@code features.*} del vecchio file; le altre
 * usano lo stesso path.
 */
public final class VRConfigMigration {

    private static final Logger LOGGER = LogUtils.getLogger();
    private static final String OLD_FILE = "village_recruits-common.toml";

    // sezioni nuove i cui valori, nel vecchio file, stavano in features.*
    private static final Set<String> FROM_FEATURES =
            Set.of("elites", "rewards", "spawnprotect", "travel");
    // sezioni nuove con valori propri nel vecchio file, ma che ricadono su features.* se mancano
    private static final Set<String> PARTLY_FROM_FEATURES =
            Set.of("combat", "diplomacy", "claims");

    private static boolean done = false;

    private VRConfigMigration() {}

    /** Esegue la migrazione al massimo una volta. */
    public static void runOnce() {
        // The flag is set before the migration runs, so a migration that throws is not retried
        // until the next start.
        if (done) return;
        done = true;
        try {
            migrate(FMLPaths.CONFIGDIR.get());
        } catch (Throwable t) {
            // niente deve bloccare l'avvio: al peggio si parte coi default
            LOGGER.error("[village_recruits] Migrazione config fallita, si prosegue con i default", t);
        }
    }

    /** @return numero di impostazioni recuperate dal vecchio file */
    static int migrate(Path configDir) {
        Path oldFile = configDir.resolve(OLD_FILE);
        // Without the old file nothing is read or written. Once the file is renamed below, every
        // later start stops here.
        if (!Files.exists(oldFile)) return 0;
        LOGGER.info("[village_recruits] Trovato il vecchio config unico ({}), migrazione verso config/village_recruits/", OLD_FILE);

        // si copia lo stato in memoria cosi' il file vecchio si puo' rinominare
        UnmodifiableConfig oldValues;
        // The file is closed when this block ends, before the move at the bottom. Only the
        // in-memory copy is used from here on.
        try (CommentedFileConfig old = CommentedFileConfig.builder(oldFile).sync().build()) {
            old.load();
            oldValues = Config.copy(old);
        }

        Path newDir = configDir.resolve("village_recruits");
        try {
            Files.createDirectories(newDir);
        } catch (Exception e) {
            // senza poter scrivere i nuovi file non si puo' riversare nulla
            throw new RuntimeException("impossibile creare " + newDir, e);
        }

        int moved = 0;
        // Each spec writes its own file. If one throws, the rest are skipped and the old file is
        // not renamed, so the whole migration runs again at the next start.
        moved += migrateSpec(VRConfig.ECONOMY_SPEC,  newDir.resolve("economy.toml"),  oldValues);
        moved += migrateSpec(VRConfig.MILITARY_SPEC, newDir.resolve("military.toml"), oldValues);
        moved += migrateSpec(VRConfig.POLITICS_SPEC, newDir.resolve("politics.toml"), oldValues);
        moved += migrateSpec(VRConfig.BUILDING_SPEC, newDir.resolve("building.toml"), oldValues);
        moved += migrateSpec(VRConfig.GENERAL_SPEC,  newDir.resolve("general.toml"),  oldValues);

        // il vecchio file resta come backup, fuori dal nome che fa scattare la migrazione
        Path backup = configDir.resolve(OLD_FILE + ".migrated");
        try {
            // An existing .migrated backup from an earlier run is replaced.
            Files.move(oldFile, backup, StandardCopyOption.REPLACE_EXISTING);
        } catch (Exception e) {
            // i valori sono gia' passati nei nuovi file: non e' un errore, solo un avviso
            LOGGER.warn("[village_recruits] Valori migrati ma non riesco a rinominare {} in {}: "
                    + "rinominalo a mano, altrimenti la migrazione riparte a ogni avvio", oldFile, backup.getFileName(), e);
        }
        // The count is the number of leaves filled across all five files. An old key that feeds
        // leaves in two files is counted twice.
        LOGGER.info("[village_recruits] Migrate {} impostazioni; il vecchio file resta come {}", moved, backup.getFileName());
        return moved;
    }

    /**
     * Legge il file nuovo (vuoto o parziale), ci copia sopra i valori vecchi dove esistono e salva.
     */
    private static int migrateSpec(ForgeConfigSpec spec, Path target, UnmodifiableConfig oldValues) {
        int moved = 0;
        // Only leaves declared in the spec are looked up. Old keys with no matching leaf are
        // dropped. A leaf with no old value keeps what the new file already holds.
        try (CommentedFileConfig out = CommentedFileConfig.builder(target).sync().build()) {
            out.load();
            for (List<String> path : paths(spec.getValues(), new ArrayList<>())) {
                Object v = lookupOld(oldValues, path);
                if (v != null) {
                    out.set(path, v);
                    moved++;
                }
            }
            // The file is saved even when nothing was copied.
            out.save();
        }
        return moved;
    }

    /**
     * Raccoglie i path di tutte le foglie di un config, scendendo nelle sottosezioni a qualunque
     * profondita'.
     */
    private static List<List<String>> paths(UnmodifiableConfig cfg, List<String> prefix) {
        List<List<String>> out = new ArrayList<>();
        for (Map.Entry<String, Object> e : cfg.valueMap().entrySet()) {
            // Each entry gets a fresh copy of the prefix, so sibling paths never share a list.
            List<String> here = new ArrayList<>(prefix);
            here.add(e.getKey());
            // A subsection recurses and adds no path of its own. An empty subsection therefore
            // adds nothing.
            if (e.getValue() instanceof UnmodifiableConfig sub) {
                out.addAll(paths(sub, here));
            } else {
                out.add(here);
            }
        }
        return out;
    }

    /** Valore vecchio per un path del nuovo file, o null se non c'era. */
    private static Object lookupOld(UnmodifiableConfig oldValues, List<String> newPath) {
        // path non a due livelli: mapping diretto
        if (newPath.size() != 2) return oldValues.get(newPath);
        // Only two-level paths are remapped. For example, [travel, cooldown] reads [features,
        // cooldown], and [combat, range] reads [combat, range] first, then [features, range].
        // Deeper paths in these sections map directly.
        String section = newPath.get(0);
        String key = newPath.get(1);
        if (FROM_FEATURES.contains(section)) {
            return oldValues.get(List.of("features", key));
        }
        if (PARTLY_FROM_FEATURES.contains(section)) {
            // prima il nome nella sezione di destinazione, poi quello in features
            Object own = oldValues.get(newPath);
            return own != null ? own : oldValues.get(List.of("features", key));
        }
        return oldValues.get(newPath);
    }
}
