// Stand-in for Forge's ServerStoppingEvent (not served by any registry): only the members this mod calls.
package net.minecraftforge.event.server;

import net.minecraft.server.MinecraftServer;
import net.minecraftforge.eventbus.api.Event;

/** Posted when the server starts to stop, before it saves. */
public class ServerStoppingEvent extends Event {
    /**
     * The server is dropped, unlike Forge's event.
     */
    public ServerStoppingEvent(MinecraftServer server) {}
}
