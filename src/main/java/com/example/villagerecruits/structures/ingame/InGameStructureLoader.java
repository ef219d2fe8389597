package com.example.villagerecruits.structures.ingame;

import com.example.villagerecruits.structures.production.ProductionStructurePool;
import com.example.villagerecruits.structures.production.ProductionSubtype;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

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

/**
 * The structure descriptors of the data packs ({@code data/<ns>/vr_structures/<id>.json}, as the building editor
 * writes them), re-read whenever the server's data loads (start, {@code /reload}): production buildings join
 * {@link ProductionStructurePool} with their subtype and work area, towers are remembered for new centres, and
 * the blocks read so far are forgotten.
 */
@Mod.EventBusSubscriber(modid = "village_recruits")
public final class InGameStructureLoader extends SimpleJsonResourceReloadListener {

    private static volatile List<String> towers = List.of();

    public InGameStructureLoader() { super(new Gson(), InGameStructurePack.DIR); }

    /** The keys of the saved towers, e.g. {@code vr_ingame:<id>}. */
    public static List<String> towers() { return towers; }

    @SubscribeEvent
    public static void onAddReloadListeners(AddReloadListenerEvent event) {
        event.addListener(new InGameStructureLoader());
    }

    @Override
    protected void m_5787_(Map<ResourceLocation, JsonElement> files, ResourceManager manager, ProfilerFiller profiler) { // apply
        InGameStructurePack.forget();
        ProductionStructurePool.clearDatapack();
        List<String> found = new ArrayList<>();
        new TreeMap<>(files).forEach((id, json) -> {
            JsonObject o = json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
            String type = o.has("type") ? o.get("type").getAsString() : "house";
            if (InGameStructurePack.isTower(type)) found.add(id.toString());
            if (!InGameStructurePack.isProduction(type) || !o.has("subtype")) return;
            JsonArray a = o.has("area") ? o.getAsJsonArray("area") : null;
            int[] area = a == null || a.size() != 6 ? null : new int[6];
            for (int i = 0; area != null && i < 6; i++) area[i] = a.get(i).getAsInt();
            ProductionStructurePool.register(ProductionSubtype.parse(o.get("subtype").getAsString()), id.toString(), area);
        });
        towers = List.copyOf(found);
    }
}
