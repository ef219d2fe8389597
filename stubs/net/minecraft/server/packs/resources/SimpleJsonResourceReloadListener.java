// Stand-in for Minecraft's SimpleJsonResourceReloadListener (not served by any registry): only the members this mod calls.
package net.minecraft.server.packs.resources;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.profiling.ProfilerFiller;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/** Reads every data/<ns>/<directory>/<path>.json as <ns>:<path> and hands the parsed files to apply. */
public abstract class SimpleJsonResourceReloadListener implements PreparableReloadListener {
    private final Gson gson;
    private final String directory;

    public SimpleJsonResourceReloadListener(Gson gson, String directory) {
        this.gson = gson;
        this.directory = directory;
    }

    protected abstract void m_5787_(Map<ResourceLocation, JsonElement> files, ResourceManager manager, ProfilerFiller profiler); // apply

    @Override
    public void reload(ResourceManager manager) {
        Map<ResourceLocation, JsonElement> files = new HashMap<>();
        manager.m_214159_(directory, rl -> rl.m_135815_().endsWith(".json")).forEach((rl, res) -> {
            String path = rl.m_135815_();
            ResourceLocation id = new ResourceLocation(rl.m_135827_(), path.substring(directory.length() + 1, path.length() - 5));
            try (Reader r = new InputStreamReader(res.m_215507_(), StandardCharsets.UTF_8)) {
                files.put(id, gson.fromJson(r, JsonElement.class));
            } catch (IOException | RuntimeException e) {
                System.err.println("Couldn't parse data file " + id + " from " + rl + ": " + e.getMessage()); // as vanilla, logged and skipped
            }
        });
        // Reading the files and applying them happen back to back on the calling thread here,
        // whereas Minecraft prepares on a background executor and applies afterwards on the game
        // thread.
        m_5787_(files, manager, ProfilerFiller.EMPTY);
    }
}
