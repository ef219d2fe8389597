// Stand-in for Forge's MinecraftForge (not served by any registry): only the members this mod calls.
package net.minecraftforge.common;

import net.minecraftforge.eventbus.api.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;

public class MinecraftForge {
    /** The game bus: server, level, entity and player events. */
    public static final IEventBus EVENT_BUS = new EventBus();
}
