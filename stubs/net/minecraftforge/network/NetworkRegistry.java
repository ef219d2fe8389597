// Stand-in for Forge's NetworkRegistry (not served by any registry): only the members this mod calls.
package net.minecraftforge.network;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.server.ServerLifecycleHooks;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.Supplier;

/**
 * The network channels by name, and the host's one connection: the integrated client is bound to
 * one server player (by default the first player logged in to the current server).
 */
public class NetworkRegistry {
    private static final Map<ResourceLocation, SimpleChannel> CHANNELS = new LinkedHashMap<>();
    private static Supplier<ServerPlayer> localClient = NetworkRegistry::firstPlayer;

    public static synchronized SimpleChannel newSimpleChannel(ResourceLocation name, Supplier<String> networkProtocolVersion,
                                                              Predicate<String> clientAcceptedVersions,
                                                              Predicate<String> serverAcceptedVersions) {
        if (CHANNELS.containsKey(name)) throw new IllegalArgumentException("Network channel " + name + " already registered.");
        SimpleChannel channel = new SimpleChannel(name, networkProtocolVersion, clientAcceptedVersions, serverAcceptedVersions);
        CHANNELS.put(name, channel);
        return channel;
    }

    public static synchronized SimpleChannel findChannel(ResourceLocation name) { return CHANNELS.get(name); }

    public static synchronized Collection<SimpleChannel> channels() {
        return Collections.unmodifiableCollection(List.copyOf(CHANNELS.values()));
    }

    /** The server player the integrated client plays as (null when nobody is logged in). */
    public static ServerPlayer localClientPlayer() { return localClient.get(); }

    /** The host binds its client to another player. */
    public static void bindLocalClient(Supplier<ServerPlayer> player) { localClient = player; }

    private static ServerPlayer firstPlayer() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null || server.m_6846_().m_11314_().isEmpty()) return null;
        return server.m_6846_().m_11314_().get(0);
    }
}
