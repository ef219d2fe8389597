/*
 * Loads special faction definitions from the data packs on each data reload and publishes them in
 * a static list that the rest of the mod reads. The reload hands it every JSON file under the
 * directory named by InGameFactionPack.DIR, keyed by resource id. Each file goes through
 * FactionDefinition.parse. A file that fails is logged and left out, so one bad file never stops
 * the others. Once the whole pass is done, the finished list replaces the previous one in a single
 * write.
 */
package com.example.villagerecruits.special.datapack;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.slf4j.Logger;

/**
 * Special factions from the data packs: every {@code data/<ns>/vr_factions/<name>.json} becomes
 * the type {@code <ns>:<name>}. Re-read whenever the server's data loads (start, {@code /reload}).
 */
@Mod.EventBusSubscriber(modid = "village_recruits")
public final class DatapackFactionLoader extends SimpleJsonResourceReloadListener {

    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Empty until the first reload finishes; the reference is swapped whole each time, so a reader
     * sees all of either the old load or the new one.
     */
    private static volatile List<FactionDefinition> loaded = List.of();

    public DatapackFactionLoader() { super(new Gson(), InGameFactionPack.DIR); }

    /** The factions of the last load, by id. */
    public static List<FactionDefinition> loaded() { return loaded; }

    @SubscribeEvent
    public static void onAddReloadListeners(AddReloadListenerEvent event) {
        // A fresh listener is registered on each reload event, and the game calls its apply step
        // with that reload's files.
        event.addListener(new DatapackFactionLoader());
    }

    @Override
    protected void m_5787_(Map<ResourceLocation, JsonElement> files, ResourceManager manager, ProfilerFiller profiler) { // apply
        List<FactionDefinition> out = new ArrayList<>();
        // Copying into a TreeMap orders the files by resource id, so the list order and the log
        // order stay the same from reload to reload.
        new TreeMap<>(files).forEach((id, json) -> {
            List<String> warnings = new ArrayList<>();
            try {
                out.add(FactionDefinition.parse(id, json.getAsJsonObject(), warnings));
                for (String w : warnings) LOGGER.warn("[village_recruits] faction {}: {}", id, w);
            } catch (RuntimeException e) {
                // A non-object file fails in getAsJsonObject and lands here too, so only its id
                // and message are logged.
                LOGGER.error("[village_recruits] faction {} skipped: {}", id, e.getMessage());
            }
        });
        // The list is copied into an immutable list before publishing, so callers cannot change it
        // and later edits to out do not reach them.
        loaded = List.copyOf(out);
        LOGGER.info("[village_recruits] {} datapack faction(s) loaded", out.size());
    }
}
