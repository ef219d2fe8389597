/*
 * Client-side event wiring. A static game-bus subscriber polls the overview key mapping each
 * client tick and opens the faction overview screen, and on logout it clears the client cache and
 * both editor sessions. A nested mod-bus subscriber registers the key mapping, which the tick
 * handler depends on.
 */
package com.example.villagerecruits.client;

import com.example.villagerecruits.client.faction.FactionEditorSession;
import com.example.villagerecruits.client.structure.StructureEditorSession;
import com.example.villagerecruits.network.VRClientCache;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** The client's joins: the key that opens the faction panel, and forgetting the server's data on logout. */
@Mod.EventBusSubscriber(modid = "village_recruits", value = Dist.CLIENT)
public final class VRClientEvents {

    /** V opens the faction command panel. */
    public static final KeyMapping OVERVIEW_KEY = new KeyMapping("key.village_recruits.faction_overview", 86, "key.categories.village_recruits");

    private VRClientEvents() {}

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Uses only the END phase, so the key is polled once per tick. The loop below consumes one
        // queued click per call, so no press is left over to fire on a later tick.
        if (event.phase != TickEvent.Phase.END) return;
        while (OVERVIEW_KEY.m_90859_()) Minecraft.m_91087_().m_91152_(new FactionOverviewScreen(null));
    }

    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        // Drops data received from the server so the next world or server starts without it.
        VRClientCache.clear();
        FactionEditorSession.reset();
        StructureEditorSession.reset();
    }

    @Mod.EventBusSubscriber(modid = "village_recruits", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class ModBus {
        private ModBus() {}

        @SubscribeEvent
        public static void onRegisterKeys(RegisterKeyMappingsEvent event) {
            // Without this registration the mapping never appears in the controls and never
            // reports a press.
            event.register(OVERVIEW_KEY);
        }
    }
}
