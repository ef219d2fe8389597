// Stand-in for Minecraft's PlayerList (not served by any registry): only the members this mod calls.
package net.minecraft.server.players;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class PlayerList {
    private final List<ServerPlayer> players = new ArrayList<>();

    public List<ServerPlayer> m_11314_() { return players; } // getPlayers

    /** Chunks within this many chunks of a player are entity-ticking (the server's simulation distance). */
    public int m_184213_() { return 8; } // getSimulationDistance

    public ServerPlayer m_11259_(UUID id) { // getPlayer
        for (ServerPlayer p : players) if (p.m_20148_().equals(id)) return p;
        return null;
    }

    public void m_240416_(Component message, boolean overlay) { // broadcastSystemMessage
        for (ServerPlayer p : players) p.m_213846_(message);
    }
}
