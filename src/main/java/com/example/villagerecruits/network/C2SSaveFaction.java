package com.example.villagerecruits.network;

import com.example.villagerecruits.special.datapack.InGameFactionPack;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * Client → server: save a faction from the GUI editor as an in-game faction
 * file.
 *
 * <p>Gated to permission level 2; this handler is the real security
 * boundary — a modified client gets a denial, never a file.
 */
public class C2SSaveFaction {

    /** Upper bound on the JSON payload (keeps a hostile client small). */
    private static final int MAX_JSON = 65536;

    private final String id;
    private final String json;

    public C2SSaveFaction(String id, String json) {
        this.id = id;
        this.json = json;
    }

    /**
     * Encode and decode must use the same MAX_JSON limit and the same field order.
     */
    public void encode(FriendlyByteBuf buf) {
        buf.m_130070_(id);
        buf.m_130072_(json, MAX_JSON);
    }

    public static C2SSaveFaction decode(FriendlyByteBuf buf) {
        // The limit on the read bounds the payload before any parsing.
        return new C2SSaveFaction(buf.m_130277_(), buf.m_130136_(MAX_JSON));
    }

    public static void handle(C2SSaveFaction msg, Supplier<NetworkEvent.Context> ctxSup) {
        NetworkEvent.Context ctx = ctxSup.get();
        ctx.enqueueWork(() -> {
            ServerPlayer sp = ctx.getSender();
            if (sp == null) return;

            if (!sp.m_20310_(2)) {
                reply(sp, false, List.of("You need permission level 2 to save a faction."));
                return;
            }

            // From here on only the sanitized id is used. The raw id appears only in the rejection
            // text.
            String id = InGameFactionPack.sanitize(msg.id);
            if (id == null) {
                reply(sp, false, List.of("'" + msg.id + "' is not a usable faction id.",
                    "Use lowercase letters, numbers, _ and - (max 32)."));
                return;
            }

            // Null means the text did not parse as a JSON object. Nothing is written in that case.
            JsonObject json = InGameFactionPack.parseJson(msg.json);
            if (json == null) {
                reply(sp, false, List.of("The faction data was not valid JSON."));
                return;
            }

            try {
                // Warnings do not block the save. They are listed after the saved id and path.
                List<String> warnings = InGameFactionPack.save(sp.m_20194_(), id, json);
                List<String> out = new ArrayList<>();
                out.add("Saved " + InGameFactionPack.fullId(id));
                out.add(InGameFactionPack.displayPath(id));
                out.addAll(warnings);
                reply(sp, true, out);
                // Keep this editor session in sync.
                VRNetwork.CHANNEL.send(
                    PacketDistributor.PLAYER.with(() -> sp),
                    S2CFactionEditorData.build(sp.m_20194_(), false));
            } catch (IllegalArgumentException e) {
                // Invalid faction content is reported here. This catch must stay ahead of the
                // general one, which reports write failures.
                reply(sp, false, List.of("Not a valid faction: " + e.getMessage()));
            } catch (Exception e) {
                reply(sp, false, List.of("Could not write the file: " + e.getMessage()));
            }
        });
        ctx.setPacketHandled(true);
    }

    /** Send an editor result back to the one requesting player. */
    static void reply(ServerPlayer sp, boolean ok, List<String> messages) {
        // Package-private so C2SDeleteFaction can send its results the same way.
        VRNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
            new S2CEditorResult(ok, messages));
    }
}
