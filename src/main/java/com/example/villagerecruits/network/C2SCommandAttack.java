/*
 * Handles a faction leader's request to send troops from one of their villages against a village
 * held by another faction. decode rebuilds the message in the order encode wrote it, and handle
 * queues all checks onto the server's work queue. The sender must be present, be the team leader
 * and have a faction id. Under FACTION_LOCK it then checks that the source village is owned, the
 * target is held by a different faction and the target is not contested by another faction. It
 * then resolves the mobilisation centre and passes the strike to AssaultManager.launch. Each
 * rejection and the final outcome is reported to the sender as a prefixed chat message.
 */
package com.example.villagerecruits.network;

import com.example.villagerecruits.claim.VillageClaimIntegration;
import com.example.villagerecruits.diplomacy.AssaultManager;
import com.example.villagerecruits.diplomacy.AttackLockManager;
import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client → server: the faction leader orders one of their villages to attack
 * another village.
 *
 * <p>The server re-validates everything (leadership and ownership via
 * {@link VRQueries}, the target's faction, another-faction attack lock) before
 * handing the strike to {@link AssaultManager}.
 */
public class C2SCommandAttack {

    /**
     * Client-chosen position of the attacking village. handle trusts it only after isOwnCenter
     * confirms the sender's faction owns it, and it serves as the group centre when no claim
     * centre is found there.
     */
    private final BlockPos attackerCenter;
    /**
     * Client-chosen position of the target village; its owning faction is looked up with
     * factionIdAtCenter, and the position goes to launch unchanged.
     */
    private final BlockPos targetCenter;
    /** How many troops to send; negative values are treated as 0. */
    private final int amount;

    /**
     * Stores the values without checks; all validation happens in handle on the server.
     */
    public C2SCommandAttack(BlockPos attackerCenter, BlockPos targetCenter, int amount) {
        this.attackerCenter = attackerCenter;
        this.targetCenter = targetCenter;
        this.amount = amount;
    }

    /**
     * Writes two positions and then the amount; decode must read them back in this same order.
     */
    public void encode(FriendlyByteBuf buf) {
        buf.m_130064_(attackerCenter);
        buf.m_130064_(targetCenter);
        buf.m_130130_(amount);
    }

    public static C2SCommandAttack decode(FriendlyByteBuf buf) {
        // Java evaluates arguments left to right, so the first position read becomes
        // attackerCenter and the second becomes targetCenter, matching encode.
        return new C2SCommandAttack(buf.m_130135_(), buf.m_130135_(), buf.m_130242_());
    }

    public static void handle(C2SCommandAttack msg, Supplier<NetworkEvent.Context> ctxSup) {
        NetworkEvent.Context ctx = ctxSup.get();
        // The checks run later as queued work, while setPacketHandled below is called right away,
        // before any of them.
        ctx.enqueueWork(() -> {
            ServerPlayer sp = ctx.getSender();
            // A packet with no sending player is dropped without feedback.
            if (sp == null) return;
            ServerLevel level = sp.m_20194_().m_129783_();

            if (!VRQueries.isTeamLeader(sp)) {
                feedback(sp, "Only the faction leader can command attacks.");
                return;
            }
            String attackerId = VRQueries.viewerId(sp);
            if (attackerId == null) {
                feedback(sp, "You are not in a faction.");
                return;
            }

            // Holding FACTION_LOCK from the ownership check through launch means code that
            // synchronises on the same lock cannot change faction state between the checks and the
            // launch.
            synchronized (VillageFactionManager.FACTION_LOCK) {
                // Ownership of the source village, defender of the target, and the
                // "nobody else is already hitting them" rule — all server-side.
                if (!VRQueries.isOwnCenter(level, attackerId, msg.attackerCenter)) {
                    feedback(sp, "That village is not yours.");
                    return;
                }
                String defId = VRQueries.factionIdAtCenter(level, msg.targetCenter);
                // A null id means the target is not held by any faction. Matching the attacker's
                // own id is also rejected, so a faction can't attack itself.
                if (defId == null || defId.equals(attackerId)) {
                    feedback(sp, "Invalid attack target.");
                    return;
                }
                if (AttackLockManager.isContestedByOther(level, msg.targetCenter, attackerId, level.m_46467_())) {
                    feedback(sp, "That village is already under attack by another faction.");
                    return;
                }

                VillageFaction attacker = VillageFactionManager.getOrCreate(attackerId);
                VillageFaction defender = VillageFactionManager.getOrCreate(defId);

                // Attacking party mobilizes around the attacker's claim centre.
                BlockPos attGroupCenter = VillageClaimIntegration.getClaimCenterAt(level, msg.attackerCenter);
                // Falls back to the client's raw position when no claim centre is found at it.
                if (attGroupCenter == null) attGroupCenter = msg.attackerCenter;

                // Clamps negative input. For example, -5 becomes 0, launch receives 0 and the
                // reply ends with a plain full stop. An amount of 12 gives "(12 troops).".
                int amount = Math.max(0, msg.amount);
                AssaultManager.launch(level, attacker, attGroupCenter, defender, msg.targetCenter,
                    true, amount);
                feedback(sp, "Attack launched against " + defId
                    + (amount > 0 ? " (" + amount + " troops)." : "."));
            }
        });
        ctx.setPacketHandled(true);
    }

    /**
     * Every reply from this handler carries the same chat prefix.
     */
    private static void feedback(ServerPlayer sp, String text) {
        sp.m_213846_(Component.m_237113_("[Village Recruits] " + text));
    }
}
