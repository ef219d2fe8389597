// Stand-in for Minecraft's DimensionDataStorage (not served by any registry): only the members this mod calls.
package net.minecraft.world.level.storage;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

/** Caches each named SavedData of a level and reads/writes it as data/NAME.dat (gzip NBT, payload under "data"). */
public class DimensionDataStorage {
    private final Path dataFolder;
    private final Map<String, SavedData> cache = new LinkedHashMap<>();

    public DimensionDataStorage(Path dataFolder) { this.dataFolder = dataFolder; }

    private Path file(String name) { return dataFolder.resolve(name + ".dat"); }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T m_164858_(Function<CompoundTag, T> load, String name) { // get
        SavedData data = cache.get(name);
        if (data == null && Files.exists(file(name))) {
            data = load.apply(read(name).m_128469_("data"));
            cache.put(name, data);
        }
        return (T) data;
    }

    public <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> create, String name) { // computeIfAbsent
        T data = m_164858_(load, name);
        if (data == null) {
            data = create.get();
            cache.put(name, data);
        }
        return data;
    }

    private CompoundTag read(String name) {
        try (InputStream in = Files.newInputStream(file(name))) {
            return NbtIo.m_128939_(in);
        } catch (IOException e) {
            // A read failure throws here, unlike Minecraft, where get logs the error and returns
            // null; the stub also skips the data-fixer upgrade Minecraft runs on the loaded tag.
            throw new UncheckedIOException("Could not read " + file(name), e);
        }
    }

    /** Writes every dirty entry. */
    public void m_78151_() { // save
        for (Map.Entry<String, SavedData> e : cache.entrySet()) {
            SavedData data = e.getValue();
            if (!data.m_77764_()) continue;
            CompoundTag root = new CompoundTag();
            root.m_128365_("data", data.m_7176_(new CompoundTag()));
            root.m_128405_("DataVersion", 3465);
            try {
                Files.createDirectories(dataFolder);
                try (OutputStream out = Files.newOutputStream(file(e.getKey()))) {
                    NbtIo.m_128947_(root, out);
                }
            } catch (IOException ex) {
                // A write failure throws here and stops saving the remaining entries, unlike
                // Minecraft, which logs it and goes on.
                throw new UncheckedIOException("Could not save " + file(e.getKey()), ex);
            }
            data.m_77760_(false);
        }
    }
}
