/*
 * Carries the server's success flag and message lines to the client as the answer to an editor
 * command. encode writes the flag, the line count and then each line; decode reads them back in
 * that order. On the client thread, handle copies both into VRClientCache and then sets
 * hasSaveResult.
 */
package com.example.villagerecruits.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * The editor's answer to the last command it sent.
 */
public class S2CEditorResult {

    /** Whether the command succeeded. */
    private final boolean ok;
    /** One line each: what was written, or why it was not. */
    private final List<String> messages;

    public S2CEditorResult(boolean ok, List<String> messages) {
        this.ok = ok;
        this.messages = messages;
    }

    /**
     * The messages list must not be null, because its size is written before the lines.
     */
    public void encode(FriendlyByteBuf buf) {
        buf.writeBoolean(ok);
        buf.m_130130_(messages.size());
        for (String m : messages) buf.m_130070_(m);
    }

    public static S2CEditorResult decode(FriendlyByteBuf buf) {
        boolean ok = buf.readBoolean();
        // The count read here sets how many lines follow. Zero gives an empty list.
        int count = buf.m_130242_();
        List<String> messages = new ArrayList<>();
        for (int i = 0; i < count; i++) messages.add(buf.m_130277_());
        return new S2CEditorResult(ok, messages);
    }

    public static void handle(S2CEditorResult msg, Supplier<NetworkEvent.Context> ctxSup) {
        NetworkEvent.Context ctx = ctxSup.get();
        ctx.enqueueWork(() -> {
            VRClientCache.saveOk = msg.ok;
            VRClientCache.saveMessages = msg.messages;
            // Set after both fields in the same queued task, so code that checks the flag on the
            // client thread finds the flag and message fields already filled in.
            VRClientCache.hasSaveResult = true;
        });
        ctx.setPacketHandled(true);
    }
}
