// Stand-in for Minecraft's MultiPackResourceManager (not served by any registry): only the members this mod calls.
package net.minecraft.server.packs.resources;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.fml.loading.LoadingModList;
import net.minecraftforge.forgespi.language.IModFileInfo;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Stream;

/** Data packs in order (each a folder holding data/): later packs override earlier ones. */
public class MultiPackResourceManager implements ResourceManager {
    /** A pack: its id and its root folder. */
    public record Pack(String id, Path root) {}

    private final List<Pack> packs;

    public MultiPackResourceManager(List<Pack> packs) { this.packs = List.copyOf(packs); }

    /**
     * The packs a server enables: the mod files' own data (one pack per distinct file), then each
     * folder in the world's datapacks folder that has a pack.mcmeta, by name.
     */
    public static MultiPackResourceManager forServer(Path datapackDir) {
        List<Pack> packs = new ArrayList<>();
        Map<Path, String> modRoots = new LinkedHashMap<>();
        LoadingModList mods = LoadingModList.get();
        for (String id : mods.modIds()) {
            IModFileInfo info = mods.getModFileById(id);
            if (info != null) modRoots.putIfAbsent(info.getFile().getFilePath(), id.equals("minecraft") ? "vanilla" : "mod:" + id);
        }
        modRoots.forEach((root, id) -> packs.add(new Pack(id, root)));
        // Only folders holding pack.mcmeta are enabled here; Minecraft also enables zip files
        // placed in the datapacks folder.
        if (Files.isDirectory(datapackDir)) {
            try (Stream<Path> dirs = Files.list(datapackDir)) {
                dirs.filter(d -> Files.isRegularFile(d.resolve("pack.mcmeta"))).sorted()
                        .forEach(d -> packs.add(new Pack("file/" + d.getFileName(), d)));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return new MultiPackResourceManager(packs);
    }

    public List<Pack> packs() { return packs; }

    @Override
    public Map<ResourceLocation, Resource> m_214159_(String directory, Predicate<ResourceLocation> filter) { // listResources
        Map<ResourceLocation, Resource> out = new TreeMap<>();
        for (Pack pack : packs) {
            Path data = pack.root().resolve("data");
            if (!Files.isDirectory(data)) continue;
            try (Stream<Path> namespaces = Files.list(data)) {
                for (Path ns : (Iterable<Path>) namespaces.filter(Files::isDirectory)::iterator) {
                    Path dir = ns.resolve(directory);
                    if (!Files.isDirectory(dir)) continue;
                    try (Stream<Path> files = Files.walk(dir)) {
                        for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                            String path = ns.relativize(f).toString().replace('\\', '/');
                            ResourceLocation rl = ResourceLocation.m_135820_(ns.getFileName() + ":" + path);
                            if (rl != null && filter.test(rl)) out.put(rl, new Resource(pack.id(), f));
                        }
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return out;
    }
}
