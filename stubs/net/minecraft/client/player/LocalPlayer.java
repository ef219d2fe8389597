// Stand-in for Minecraft's LocalPlayer (not served by any registry): only the members this mod calls.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * The client's own player, joined by name. Client and server share one process, so what the server
 * syncs to the client (the inventory) is read straight from the server's player of that name.
 */
public class LocalPlayer {
    public final ClientPacketListener f_108617_ = new ClientPacketListener(this); // connection
    private final String name;

    public LocalPlayer(String name) { this.name = name; }

    public Inventory m_150109_() { return serverPlayer().m_150109_(); } // getInventory

    /** The current server's player with this name, or null while it is not logged in (read by the host and the network). */
    public ServerPlayer serverPlayer() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return null;
        for (ServerPlayer p : server.m_6846_().m_11314_()) if (p.m_6302_().equals(name)) return p;
        return null;
    }
}
