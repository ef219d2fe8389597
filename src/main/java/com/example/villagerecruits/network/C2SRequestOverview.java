/*
 * Answers an empty client request by building the sender's faction readout and map markers on the
 * server and sending both back to that player only, the overview packet first and the markers
 * second.
 */
package com.example.villagerecruits.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/** Client → server: ask for the faction readout and the map markers. Empty on purpose. */
public class C2SRequestOverview {

    public void encode(FriendlyByteBuf buf) {
        // no payload needed
    }

    public static C2SRequestOverview decode(FriendlyByteBuf buf) {
        return new C2SRequestOverview();
    }

    public static void handle(C2SRequestOverview msg, Supplier<NetworkEvent.Context> ctxSup) {
        NetworkEvent.Context ctx = ctxSup.get();
        // Building the replies reads level and faction state, so it is queued onto the server's
        // main thread instead of running where the packet arrived.
        ctx.enqueueWork(() -> {
            ServerPlayer sp = ctx.getSender();
            if (sp == null) return;
            ServerLevel level = sp.m_20194_().m_129783_();
            // A player without a Recruits faction team gets a null id here; both builders still
            // run, and every marker then comes back as neutral.
            String viewerId = VRQueries.viewerId(sp);
            VRNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp), VRQueries.buildOverview(level, viewerId));
            VRNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp), VRQueries.buildMarkers(level, viewerId));
        });
        ctx.setPacketHandled(true);
    }
}
