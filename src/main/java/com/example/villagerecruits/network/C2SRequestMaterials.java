/*
 * Answers a client's request for materials panel data. On the server it builds S2CMaterialsData
 * for the sender's faction id and sends it to that player alone.
 */
package com.example.villagerecruits.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/** Client → server: ask for the materials panel data. Empty on purpose. */
public class C2SRequestMaterials {

    /**
     * The packet carries nothing, so decode reads nothing and just returns a new instance.
     */
    public void encode(FriendlyByteBuf buf) {
        // no payload needed
    }

    public static C2SRequestMaterials decode(FriendlyByteBuf buf) {
        return new C2SRequestMaterials();
    }

    public static void handle(C2SRequestMaterials msg, Supplier<NetworkEvent.Context> ctxSup) {
        NetworkEvent.Context ctx = ctxSup.get();
        ctx.enqueueWork(() -> {
            ServerPlayer sp = ctx.getSender();
            if (sp == null) return;
            ServerLevel level = sp.m_20194_().m_129783_();
            // This may be null for a player with no faction, and it is passed on to buildMaterials
            // without a check.
            String viewerId = VRQueries.viewerId(sp);
            S2CMaterialsData data = VRQueries.buildMaterials(level, viewerId);
            VRNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp), data);
        });
        ctx.setPacketHandled(true);
    }
}
