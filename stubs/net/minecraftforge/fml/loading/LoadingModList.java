// Stand-in for FML's LoadingModList (not served by any registry): only the members this mod calls.
package net.minecraftforge.fml.loading;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlFormat;
import net.minecraftforge.forgespi.language.IModFileInfo;
import net.minecraftforge.forgespi.locating.IModFile;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The mod files found at start, by mod id: the game and the stand-in mods the host ships
 * (minecraft, forge, recruits, workers: the stand-ins' classes folder), then every classpath
 * folder holding a META-INF/mods.toml, with the mod ids its [[mods]] entries declare.
 */
public class LoadingModList {
    private static LoadingModList instance;
    private final Map<String, ModFileInfo> byModId = new LinkedHashMap<>();

    private LoadingModList() {
        Path hostRoot = rootOf(LoadingModList.class);
        for (String id : List.of("minecraft", "forge", "recruits", "workers")) add(hostRoot, id);
        try {
            Enumeration<URL> tomls = LoadingModList.class.getClassLoader().getResources("META-INF/mods.toml");
            while (tomls.hasMoreElements()) {
                URL url = tomls.nextElement();
                // Only folder roots count; a mods.toml inside a jar is skipped, though Forge loads
                // mods from jars.
                if (!"file".equals(url.getProtocol())) continue;
                Path root = Path.of(url.toURI()).getParent().getParent();
                add(root, modIds(url).toArray(String[]::new));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

    public static synchronized LoadingModList get() {
        if (instance == null) instance = new LoadingModList();
        return instance;
    }

    public IModFileInfo getModFileById(String modId) { return byModId.get(modId); }

    /** The host adds a mod file (e.g. a test installs another mod); its ids now count as loaded. */
    public synchronized void add(Path root, String... modIds) {
        ModFileInfo info = new ModFileInfo(new ModFile(root), List.of(modIds));
        for (String id : modIds) byModId.put(id, info);
    }

    /** The host removes a mod by id. */
    public synchronized void remove(String modId) { byModId.remove(modId); }

    public synchronized List<String> modIds() { return new ArrayList<>(byModId.keySet()); }

    private static List<String> modIds(URL toml) throws IOException {
        List<String> ids = new ArrayList<>();
        try (Reader r = new InputStreamReader(toml.openStream(), StandardCharsets.UTF_8)) {
            Config config = TomlFormat.instance().createParser().parse(r);
            List<Config> mods = config.get("mods");
            if (mods != null) for (Config m : mods) if (m.get("modId") != null) ids.add(m.get("modId"));
        }
        return ids;
    }

    private static Path rootOf(Class<?> c) {
        try {
            return Path.of(c.getProtectionDomain().getCodeSource().getLocation().toURI());
        } catch (URISyntaxException | RuntimeException e) {
            return Path.of(".").toAbsolutePath();
        }
    }

    record ModFile(Path root) implements IModFile {
        @Override public Path getFilePath() { return root; }

        @Override public Path findResource(String... pathName) {
            Path p = root;
            for (String part : pathName) p = p.resolve(part);
            return p;
        }
    }

    record ModFileInfo(IModFile file, List<String> mods) implements IModFileInfo {
        @Override public IModFile getFile() { return file; }
    }
}
