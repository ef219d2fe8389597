// Stand-in for Forge's ServerStoppedEvent (not served by any registry): only the members this mod calls.
package net.minecraftforge.event.server;

import net.minecraft.server.MinecraftServer;
import net.minecraftforge.eventbus.api.Event;

/** Posted once the server has saved and stopped. */
public class ServerStoppedEvent extends Event {
    private final MinecraftServer server;

    public ServerStoppedEvent(MinecraftServer server) { this.server = server; }

    public MinecraftServer getServer() { return server; }
}
