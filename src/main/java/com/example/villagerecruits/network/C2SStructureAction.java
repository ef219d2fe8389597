/*
 * Carries an action code and a structure id from the editor to the server, encoded in that order.
 * On the server thread, handle requires a sender that passes the permission check and an id that
 * sanitize accepts. Action 1 starts a verification test. Every other value deletes the structure,
 * reloads the world pack, replies and sends a fresh editor snapshot. Failure replies go through
 * C2SSaveStructure.reply.
 */
package com.example.villagerecruits.network;

import com.example.villagerecruits.commands.VRTestCommand;
import com.example.villagerecruits.datapack.InGameWorldPack;
import com.example.villagerecruits.structures.ingame.InGameStructurePack;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * Editor actions on a saved structure other than saving: action 1 starts a
 * verification test, any other action deletes the structure.
 */
public class C2SStructureAction {

    /**
     * 1 means verify. Any other value, including 0 or a negative number, means delete.
     */
    private final int action;
    private final String id;

    public C2SStructureAction(int action, String id) {
        this.action = action;
        this.id = id;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(action);
        buf.m_130070_(id);
    }

    public static C2SStructureAction decode(FriendlyByteBuf buf) {
        // Arguments are evaluated left to right, so the action is read before the id, as encode
        // wrote them.
        return new C2SStructureAction(buf.m_130242_(), buf.m_130277_());
    }

    public static void handle(C2SStructureAction msg, Supplier<NetworkEvent.Context> ctxSup) {
        NetworkEvent.Context ctx = ctxSup.get();
        ctx.enqueueWork(() -> {
            ServerPlayer sp = ctx.getSender();
            if (sp == null) return;
            // Both actions need the same permission, so the check sits before the branch.
            if (!sp.m_20310_(2)) {
                C2SSaveStructure.reply(sp, false, List.of("You need permission level 2 for that."));
                return;
            }

            String id = InGameStructurePack.sanitize(msg.id);
            if (id == null) {
                C2SSaveStructure.reply(sp, false, List.of("'" + msg.id + "' is not a usable id."));
                return;
            }

            // This branch sends no reply or snapshot of its own. The test is started for the full
            // key with the player's m_20203_() value.
            if (msg.action == 1) {
                // Verification runs as a test on the server side.
                VRTestCommand.startForKey(sp.m_20203_(), InGameStructurePack.fullKey(id));
                return;
            }

            try {
                // A false result means nothing existed to delete. The reload and the snapshot are
                // then skipped.
                boolean deleted = InGameStructurePack.delete(sp.m_20194_(), id);
                if (!deleted) {
                    C2SSaveStructure.reply(sp, false, List.of(
                            "There was nothing to delete for '" + id + "'."));
                    return;
                }
                // Reload the packs so the deleted structure is no longer used.
                InGameWorldPack.reload(sp.m_20194_());

                C2SSaveStructure.reply(sp, true, List.of("Deleted " + InGameStructurePack.fullKey(id) + "."));

                // Send the editor a fresh snapshot.
                VRNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
                        S2CStructureEditorData.build(sp, false));
            } catch (Exception e) {
                // Any exception from the delete or the reload ends up here, and no snapshot is
                // sent.
                C2SSaveStructure.reply(sp, false, List.of("Could not delete it: " + e.getMessage()));
            }
        });
        ctx.setPacketHandled(true);
    }
}
