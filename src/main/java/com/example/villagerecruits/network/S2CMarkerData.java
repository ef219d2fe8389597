/*
 * Sends the complete list of faction map markers to the client. Each marker travels as centre,
 * faction id, recruit count, relation byte and capital flag, and decode rebuilds each one in the
 * same order. On the client thread, handle swaps the whole list into VRClientCache, replacing any
 * earlier one.
 */
package com.example.villagerecruits.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/** S2C: the full list of map markers. */
public class S2CMarkerData {

    private final List<Marker> markers;

    public S2CMarkerData(List<Marker> markers) {
        this.markers = markers;
    }

    public void encode(FriendlyByteBuf buf) {
        // The count comes first, so decode knows how many markers to read. An empty list sends
        // just a zero.
        buf.m_130130_(markers.size());
        for (Marker m : markers) {
            buf.m_130064_(m.center);
            buf.m_130070_(m.factionId);
            buf.m_130130_(m.recruitCount);
            buf.writeByte(m.relation);
            // The capital flag is always written, so the five-argument constructor is used on
            // decode and the flag survives the trip.
            buf.writeBoolean(m.capital);
        }
    }

    public static S2CMarkerData decode(FriendlyByteBuf buf) {
        int n = buf.m_130242_();
        // Sized from the received count so the list does not have to grow while it is filled.
        List<Marker> list = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            BlockPos center = buf.m_130135_();
            String factionId = buf.m_130277_();
            int count = buf.m_130242_();
            byte rel = buf.readByte();
            boolean capital = buf.readBoolean();
            list.add(new Marker(center, factionId, count, rel, capital));
        }
        return new S2CMarkerData(list);
    }

    public static void handle(S2CMarkerData msg, Supplier<NetworkEvent.Context> ctxSup) {
        NetworkEvent.Context ctx = ctxSup.get();
        // The list reference is replaced whole, never merged, so markers missing from this packet
        // disappear on the client.
        ctx.enqueueWork(() -> VRClientCache.markers = msg.markers);
        ctx.setPacketHandled(true);
    }
}
