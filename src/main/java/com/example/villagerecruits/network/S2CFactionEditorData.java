/*
 * Bundles everything the faction editor shows: the special-faction archetypes, the draft JSON
 * texts and the configured special chance, plus a flag that says whether to open the editor. build
 * reads all of these from the server. encode and decode move them in one fixed order. On the
 * client thread, handle stores them in VRClientCache, sets hasEditor, and opens the editor home
 * screen when the flag is set.
 */
package com.example.villagerecruits.network;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * Everything the faction editor needs, in one packet.
 */
public class S2CFactionEditorData {

    /** Maximum length of a draft's JSON string on the wire. */
    private static final int MAX_JSON = 65536;

    /**
     * Each entry carries an id, a weight and an availability flag, in that wire order.
     */
    private final List<Archetype> archetypes;
    /** Draft id to descriptor JSON. */
    private final Map<String, String> drafts;
    /** The configured special-faction chance. */
    private final double specialChance;
    /** Whether the client should open the editor when this arrives. */
    private final boolean open;

    /** One special-faction archetype and the weight it spawns at. */
    public record Archetype(String id, int weight, boolean available) {}

    public S2CFactionEditorData(List<Archetype> archetypes, Map<String, String> drafts,
                                double specialChance, boolean open) {
        this.archetypes = archetypes;
        this.drafts = drafts;
        this.specialChance = specialChance;
        this.open = open;
    }

    /** Snapshot the registry, the current draft files and the configured chance. */
    public static S2CFactionEditorData build(net.minecraft.server.MinecraftServer server, boolean open) {
        // One archetype is made for each type that the registry's all() returns, in that order. It
        // copies id, weight and isAvailable.
        List<Archetype> types = new ArrayList<>();
        for (com.example.villagerecruits.special.SpecialFactionType t
                : com.example.villagerecruits.special.SpecialFactionRegistry.all()) {
            types.add(new Archetype(t.id(), t.weight(), t.isAvailable()));
        }
        // The chance is read from the common config when the packet is built, so the client sees
        // the value as it was at that moment.
        return new S2CFactionEditorData(types,
                com.example.villagerecruits.special.datapack.InGameFactionPack.listDrafts(server),
                com.example.villagerecruits.config.VRConfig.COMMON.SPECIAL_FACTION_CHANCE.get(),
                open);
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(archetypes.size());
        for (Archetype a : archetypes) {
            buf.m_130070_(a.id());
            buf.m_130130_(a.weight());
            buf.writeBoolean(a.available());
        }
        buf.m_130130_(drafts.size());
        for (Map.Entry<String, String> e : drafts.entrySet()) {
            buf.m_130070_(e.getKey());
            // The draft JSON is written with the MAX_JSON limit. decode reads with the same limit,
            // so both ends agree on the largest draft they allow.
            buf.m_130072_(e.getValue(), MAX_JSON);
        }
        buf.writeDouble(specialChance);
        buf.writeBoolean(open);
    }

    public static S2CFactionEditorData decode(FriendlyByteBuf buf) {
        int count = buf.m_130242_();
        List<Archetype> types = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Arguments are evaluated left to right, so id, weight and flag are read in the order
            // encode wrote them.
            types.add(new Archetype(buf.m_130277_(), buf.m_130242_(), buf.readBoolean()));
        }
        int draftCount = buf.m_130242_();
        // A LinkedHashMap keeps drafts in the order they arrived, which is the order the server's
        // map iterated when encoding.
        Map<String, String> drafts = new LinkedHashMap<>();
        for (int i = 0; i < draftCount; i++) {
            String id = buf.m_130277_();
            // The id must be read before the JSON, so it is held in a local rather than inlined
            // into put.
            drafts.put(id, buf.m_130136_(MAX_JSON));
        }
        return new S2CFactionEditorData(types, drafts, buf.readDouble(), buf.readBoolean());
    }

    public static void handle(S2CFactionEditorData msg, Supplier<NetworkEvent.Context> ctxSup) {
        NetworkEvent.Context ctx = ctxSup.get();
        ctx.enqueueWork(() -> {
            VRClientCache.editorArchetypes = msg.archetypes;
            VRClientCache.editorDrafts = msg.drafts;
            VRClientCache.editorSpecialChance = msg.specialChance;
            // Set after the three fields so that client code checking it finds them filled in.
            VRClientCache.hasEditor = true;
            if (msg.open) {
                // unsafeRunWhenOn runs the supplier only on the client side. This keeps
                // FactionEditorClient from being loaded on a dedicated server.
                net.minecraftforge.fml.DistExecutor.unsafeRunWhenOn(
                        net.minecraftforge.api.distmarker.Dist.CLIENT,
                        () -> com.example.villagerecruits.client.faction.FactionEditorClient::openHome);
            }
        });
        ctx.setPacketHandled(true);
    }
}
