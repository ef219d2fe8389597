// Stand-in for Minecraft's ClientPacketListener (not served by any registry): only the members this mod calls.
package net.minecraft.client.multiplayer;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.level.ServerPlayer;

/** The client's connection to the server, in-process: reaches the server player the client plays as. */
public class ClientPacketListener {
    private final LocalPlayer player;

    public ClientPacketListener(LocalPlayer player) { this.player = player; }

    /** A typed command (without "/"): the server runs it through its dispatcher as this player. */
    public void m_246623_(String command) { // sendCommand
        ServerPlayer sp = player.serverPlayer();
        if (sp != null) sp.m_20194_().m_129892_().m_230957_(sp.m_20203_(), command);
    }
}
