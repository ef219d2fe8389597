/*
 * Handles a faction leader's request to found a new village at a chosen spot. After the same
 * sender, leadership and faction-id gates used for attacks, it calls
 * VillageExpansionManager.expandToSpot while holding FACTION_LOCK. That call receives the faction,
 * the spot, a troop count clamped at zero and a callback that sends its messages to the sender.
 */
package com.example.villagerecruits.network;

import com.example.villagerecruits.expansion.VillageExpansionManager;
import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class C2SCommandBuild {

    /**
     * Not validated here; expandToSpot receives it as the client sent it.
     */
    private final BlockPos chosenSpot;
    private final int amount;

    public C2SCommandBuild(BlockPos chosenSpot, int amount) {
        this.chosenSpot = chosenSpot;
        this.amount = amount;
    }

    /**
     * Writes the position and then the amount, which is the order decode reads them.
     */
    public void encode(FriendlyByteBuf buf) {
        buf.m_130064_(chosenSpot);
        buf.m_130130_(amount);
    }

    public static C2SCommandBuild decode(FriendlyByteBuf buf) {
        return new C2SCommandBuild(buf.m_130135_(), buf.m_130242_());
    }

    public static void handle(C2SCommandBuild msg, Supplier<NetworkEvent.Context> ctxSup) {
        NetworkEvent.Context ctx = ctxSup.get();
        ctx.enqueueWork(() -> {
            ServerPlayer sp = ctx.getSender();
            if (sp == null) return;
            ServerLevel level = sp.m_20194_().m_129783_();

            if (!VRQueries.isTeamLeader(sp)) {
                feedback(sp, "Only the faction leader can found villages.");
                return;
            }
            String factionId = VRQueries.viewerId(sp);
            if (factionId == null) {
                feedback(sp, "You are not in a faction.");
                return;
            }

            // expandToSpot runs under the shared faction lock, so faction state cannot change
            // under it from code that synchronises on the same lock.
            synchronized (VillageFactionManager.FACTION_LOCK) {
                VillageFaction faction = VillageFactionManager.getOrCreate(factionId);
                // Success or failure text comes from expandToSpot through the lambda, so this
                // handler sends no outcome message of its own. A negative amount reaches it as 0.
                VillageExpansionManager.expandToSpot(level, faction, msg.chosenSpot,
                    Math.max(0, msg.amount), text -> feedback(sp, text));
            }
        });
        ctx.setPacketHandled(true);
    }

    private static void feedback(ServerPlayer sp, String text) {
        sp.m_213846_(Component.m_237113_("[Village Recruits] " + text));
    }
}
