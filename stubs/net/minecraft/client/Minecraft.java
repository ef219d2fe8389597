// Stand-in for Minecraft's client (not served by any registry): only the members this mod calls.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.network.NetworkRegistry;

import java.util.ArrayList;
import java.util.List;

/**
 * The integrated client: its player (the server player of its name, in this process), its font, the open
 * screen and the registered key mappings. The window is 854x480 at GUI scale 2: screens get 427x240.
 */
public class Minecraft {
    public static final int GUI_WIDTH = 427, GUI_HEIGHT = 240;
    private static Minecraft instance;

    public LocalPlayer f_91074_; // player (null while not in a world)
    public final Font f_91062_ = new Font(); // font
    public Screen f_91080_; // screen
    private final List<KeyMapping> keyMappings = new ArrayList<>();

    /** The host creates the one client; its network connection is to the server player it is bound to. */
    public Minecraft() {
        instance = this;
        NetworkRegistry.bindLocalClient(() -> f_91074_ == null ? null : f_91074_.serverPlayer());
    }

    public static Minecraft m_91087_() { return instance; } // getInstance

    /** Opens the screen (null closes it): the screen is initialised with the window's GUI size. */
    public void m_91152_(Screen screen) { // setScreen
        for (KeyMapping k : keyMappings) k.release();
        f_91080_ = screen;
        if (screen != null) screen.m_6575_(this, GUI_WIDTH, GUI_HEIGHT);
    }

    /** One client tick: ClientTickEvent START and END on the Forge bus (key mappings are read there). */
    public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    /** The host connects the client to the server as the player of this name (leaving any earlier world first). */
    public void login(String playerName) {
        if (f_91074_ != null) disconnect();
        f_91074_ = new LocalPlayer(playerName);
    }

    /** Leaving the world: ClientPlayerNetworkEvent.LoggingOut, then no player and no screen. */
    public void disconnect() {
        if (f_91074_ == null) return;
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(f_91074_));
        f_91074_ = null;
        f_91080_ = null;
    }

    /** The key mappings of the options (RegisterKeyMappingsEvent adds to them). */
    public List<KeyMapping> keyMappings() { return keyMappings; }
}
