/*
 * Carries three server-side counts to the client and stores them in VRClientCache. The constructor
 * fills the fields, encode writes them in a fixed order, decode reads them back in that same
 * order, and handle copies them into the cache on the client's game thread.
 */
package com.example.villagerecruits.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server → Client: sends the player's overview stats (village count, economy points,
 * expansion points).
 */
public class S2COverviewData {

    private final int villageCount;
    private final int economyPoints;
    private final int expansionPoints;

    public S2COverviewData(int villageCount, int economyPoints, int expansionPoints) {
        this.villageCount = villageCount;
        this.economyPoints = economyPoints;
        this.expansionPoints = expansionPoints;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(villageCount);
        buf.m_130130_(economyPoints);
        buf.m_130130_(expansionPoints);
    }

    /**
     * Java evaluates constructor arguments left to right, so the three reads fill villageCount,
     * economyPoints and expansionPoints in the order encode wrote them.
     */
    public static S2COverviewData decode(FriendlyByteBuf buf) {
        return new S2COverviewData(buf.m_130242_(), buf.m_130242_(), buf.m_130242_());
    }

    public static void handle(S2COverviewData msg, Supplier<NetworkEvent.Context> ctxSup) {
        NetworkEvent.Context ctx = ctxSup.get();
        // The handler is registered on the network thread, so the cache writes are deferred to the
        // game thread, and hasOverview is set only after the three counts are stored.
        ctx.enqueueWork(() -> {
            VRClientCache.villageCount = msg.villageCount;
            VRClientCache.economyPoints = msg.economyPoints;
            VRClientCache.expansionPoints = msg.expansionPoints;
            VRClientCache.hasOverview = true;
        });
        ctx.setPacketHandled(true);
    }
}
