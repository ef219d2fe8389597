package com.example.villagerecruits.network;

import com.example.villagerecruits.structures.ingame.StructureSelection;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * Changes a player's structure selection and area selection from the editor,
 * then sends back fresh editor data.
 */
public class C2SStructureSelection {

    /** Set the first corner. */
    public static final int CORNER_A = 0;
    /** Set the second corner. */
    public static final int CORNER_B = 1;
    /** Empty the selection. */
    public static final int CLEAR = 2;
    /** Move the bottom or top of the selection by one block. */
    public static final int BOTTOM_DOWN = 3;
    /**
     * These numbers are the action values sent on the wire. The client and the server must agree
     * on them.
     */
    public static final int BOTTOM_UP = 4;
    public static final int TOP_DOWN = 5;
    public static final int TOP_UP = 6;
    /** Corners and clearing for the separate area selection. */
    public static final int AREA_A = 7;
    public static final int AREA_B = 8;
    public static final int AREA_CLEAR = 9;
    /** Change nothing; only send the editor data back. */
    public static final int REFRESH = 10;

    private final int action;
    private final String type;
    private final String subtype;

    public C2SStructureSelection(int action) {
        // Type and subtype default to empty for callers that have nothing in the editor to pass
        // on.
        this(action, "", "");
    }

    /**
     * Type and subtype are passed on when building the editor data that is sent
     * back.
     */
    public C2SStructureSelection(int action, String type, String subtype) {
        this.action = action;
        this.type = type == null ? "" : type;
        this.subtype = subtype == null ? "" : subtype;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(action);
        buf.m_130070_(type);
        buf.m_130070_(subtype);
    }

    public static C2SStructureSelection decode(FriendlyByteBuf buf) {
        return new C2SStructureSelection(buf.m_130242_(), buf.m_130277_(), buf.m_130277_());
    }

    public static void handle(C2SStructureSelection msg, Supplier<NetworkEvent.Context> ctxSup) {
        NetworkEvent.Context ctx = ctxSup.get();
        ctx.enqueueWork(() -> {
            ServerPlayer sp = ctx.getSender();
            // Players without permission get no answer at all, not even the editor data.
            if (sp == null || !sp.m_20310_(2)) return;

            switch (msg.action) {
                case CORNER_A -> StructureSelection.setCorner(sp, true);
                case CORNER_B -> StructureSelection.setCorner(sp, false);
                case CLEAR -> StructureSelection.clear(sp);
                // true selects the bottom face and false the top. The number is the step in
                // blocks.
                case BOTTOM_DOWN -> StructureSelection.adjust(sp, true, -1);
                case BOTTOM_UP -> StructureSelection.adjust(sp, true, +1);
                case TOP_DOWN -> StructureSelection.adjust(sp, false, -1);
                case TOP_UP -> StructureSelection.adjust(sp, false, +1);
                case AREA_A -> StructureSelection.setAreaCorner(sp, true);
                case AREA_B -> StructureSelection.setAreaCorner(sp, false);
                case AREA_CLEAR -> StructureSelection.clearArea(sp);
                default -> {} // REFRESH and unknown actions only send the data back
            }

            // Every action is answered with fresh editor data.
            VRNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
                    S2CStructureEditorData.build(sp, false, msg.type, msg.subtype));
        });
        ctx.setPacketHandled(true);
    }
}
