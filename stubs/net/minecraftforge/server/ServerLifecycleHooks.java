// Stand-in for Forge's ServerLifecycleHooks (not served by any registry): only the members this mod calls.
package net.minecraftforge.server;

import net.minecraft.server.MinecraftServer;

public class ServerLifecycleHooks {
    private static MinecraftServer current;

    public static MinecraftServer getCurrentServer() { return current; }

    public static void setCurrentServer(MinecraftServer server) { current = server; }
}
