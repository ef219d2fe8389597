/*
 * Handles an operator's request to delete an in-game faction file. The sender needs permission
 * level 2, and the id must pass InGameFactionPack.sanitize. Results go back through
 * C2SSaveFaction.reply, as they do for a save. After a successful delete, fresh editor data is
 * sent to the same player.
 */
package com.example.villagerecruits.network;

import com.example.villagerecruits.special.datapack.InGameFactionPack;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * Client → server: delete an in-game faction file. Permission level 2
 * required, like the save.
 */
public class C2SDeleteFaction {

    /**
     * Raw id from the client; only its sanitised form is used for the delete.
     */
    private final String id;

    public C2SDeleteFaction(String id) {
        this.id = id;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130070_(id);
    }

    public static C2SDeleteFaction decode(FriendlyByteBuf buf) {
        return new C2SDeleteFaction(buf.m_130277_());
    }

    public static void handle(C2SDeleteFaction msg, Supplier<NetworkEvent.Context> ctxSup) {
        NetworkEvent.Context ctx = ctxSup.get();
        ctx.enqueueWork(() -> {
            ServerPlayer sp = ctx.getSender();
            if (sp == null) return;
            // A player below permission level 2 is refused before the id is even looked at.
            if (!sp.m_20310_(2)) {
                C2SSaveFaction.reply(sp, false, List.of("You need permission level 2 to delete a faction."));
                return;
            }

            String id = InGameFactionPack.sanitize(msg.id);
            if (id == null) {
                // The rejection echoes the raw id the client sent, not a sanitised one.
                C2SSaveFaction.reply(sp, false, List.of("'" + msg.id + "' is not a usable faction id."));
                return;
            }

            try {
                boolean gone = InGameFactionPack.delete(sp.m_20194_(), id);
                // A false result means there was nothing to delete, which is reported as a
                // failure.
                if (!gone) {
                    C2SSaveFaction.reply(sp, false, List.of("No faction called '" + id + "' to delete."));
                    return;
                }
                C2SSaveFaction.reply(sp, true, List.of("Deleted " + InGameFactionPack.fullId(id) + "."));
                // Keep the asking editor session in sync.
                VRNetwork.CHANNEL.send(
                    PacketDistributor.PLAYER.with(() -> sp),
                    S2CFactionEditorData.build(sp.m_20194_(), false));
            } catch (Exception e) {
                // Any exception, from the delete or from building and sending the refresh, becomes
                // a failure reply. A failure during the refresh arrives after the success reply
                // has already been sent.
                C2SSaveFaction.reply(sp, false, List.of("Could not delete the file: " + e.getMessage()));
            }
        });
        ctx.setPacketHandled(true);
    }
}
