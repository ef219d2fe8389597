/*
 * Moves troops between two villages owned by the sender's faction. Before taking FACTION_LOCK,
 * handle checks in order that the feature is enabled, the sender is leader, the sender has a
 * faction id and the amount is positive. Under the lock it requires ownership of both villages and
 * resolves each to its claim centre, falling back to the given position. It then calls
 * TroopMovementManager.moveTroops with the configured minimum garrison. The count that call
 * returns decides the reply.
 */
package com.example.villagerecruits.network;

import com.example.villagerecruits.claim.VillageClaimIntegration;
import com.example.villagerecruits.config.VRConfig;
import com.example.villagerecruits.faction.VillageFactionManager;
import com.example.villagerecruits.npcgroups.TroopMovementManager;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client → server: move troops from one of the faction's villages to another
 * (config: {@code TROOP_MOVE_ENABLED}). The server re-validates ownership and
 * leadership and hands the move to {@link TroopMovementManager}, which keeps a
 * minimum home garrison.
 */
public class C2SCommandMoveTroops {

    /**
     * Client-chosen source village; it must pass isOwnCenter before use.
     */
    private final BlockPos sourceCenter;
    /**
     * Client-chosen destination; it must also belong to the sender's faction.
     */
    private final BlockPos destCenter;
    /** How many troops to move; values ≤ 0 are rejected. */
    private final int amount;

    public C2SCommandMoveTroops(BlockPos sourceCenter, BlockPos destCenter, int amount) {
        this.sourceCenter = sourceCenter;
        this.destCenter = destCenter;
        this.amount = amount;
    }

    /**
     * Order here (source, destination, amount) must match decode.
     */
    public void encode(FriendlyByteBuf buf) {
        buf.m_130064_(sourceCenter);
        buf.m_130064_(destCenter);
        buf.m_130130_(amount);
    }

    public static C2SCommandMoveTroops decode(FriendlyByteBuf buf) {
        // Left-to-right argument evaluation maps the first position read to sourceCenter and the
        // second to destCenter.
        return new C2SCommandMoveTroops(buf.m_130135_(), buf.m_130135_(), buf.m_130242_());
    }

    public static void handle(C2SCommandMoveTroops msg, Supplier<NetworkEvent.Context> ctxSup) {
        NetworkEvent.Context ctx = ctxSup.get();
        ctx.enqueueWork(() -> {
            ServerPlayer sp = ctx.getSender();
            if (sp == null) return;
            ServerLevel level = sp.m_20194_().m_129783_();

            // The config flag is checked first, so while it is off every sender gets this message,
            // leader or not.
            if (!VRConfig.COMMON.TROOP_MOVE_ENABLED.get()) {
                feedback(sp, "Moving troops is disabled.");
                return;
            }
            if (!VRQueries.isTeamLeader(sp)) {
                feedback(sp, "Only the faction leader can move troops.");
                return;
            }
            String factionId = VRQueries.viewerId(sp);
            if (factionId == null) {
                feedback(sp, "You are not in a faction.");
                return;
            }
            // A zero or negative amount is rejected before the lock is taken.
            if (msg.amount <= 0) {
                feedback(sp, "Choose how many troops to move.");
                return;
            }

            synchronized (VillageFactionManager.FACTION_LOCK) {
                if (!VRQueries.isOwnCenter(level, factionId, msg.sourceCenter)) {
                    feedback(sp, "That source village is not yours.");
                    return;
                }
                if (!VRQueries.isOwnCenter(level, factionId, msg.destCenter)) {
                    feedback(sp, "Destination must be one of your villages.");
                    return;
                }

                // Each village is resolved to its claim centre on its own, keeping the raw
                // position when no centre is found at it.
                BlockPos srcGroupCenter = VillageClaimIntegration.getClaimCenterAt(level, msg.sourceCenter);
                if (srcGroupCenter == null) srcGroupCenter = msg.sourceCenter;
                BlockPos destGroupCenter = VillageClaimIntegration.getClaimCenterAt(level, msg.destCenter);
                if (destGroupCenter == null) destGroupCenter = msg.destCenter;

                // Read on every request, so a changed config value applies to the next command.
                int minGarrison = VRConfig.COMMON.TROOP_MOVE_MIN_GARRISON.get();
                int moved = TroopMovementManager.moveTroops(level, factionId,
                    srcGroupCenter, destGroupCenter, msg.amount, minGarrison);
                // moved may be lower than the amount asked for. Asking for 10 when 3 are moved
                // gives "Moved 3 troops."; a single troop drops the "s".
                if (moved > 0) {
                    feedback(sp, "Moved " + moved + " troop" + (moved == 1 ? "" : "s") + ".");
                } else {
                    feedback(sp, "No troops could be moved (garrison kept, or no spare troops loaded).");
                }
            }
        });
        ctx.setPacketHandled(true);
    }

    private static void feedback(ServerPlayer sp, String text) {
        sp.m_213846_(Component.m_237113_("[Village Recruits] " + text));
    }
}
