// Stand-in for FML's FMLJavaModLoadingContext (not served by any registry): only the members this mod calls.
package net.minecraftforge.fml.javafmlmod;

import net.minecraftforge.eventbus.api.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;

public class FMLJavaModLoadingContext {
    /**
     * One shared bus here; FML gives each mod its own.
     */
    private static final FMLJavaModLoadingContext INSTANCE = new FMLJavaModLoadingContext();
    private final IEventBus modBus = new EventBus();

    public static FMLJavaModLoadingContext get() { return INSTANCE; }

    /** The mod's own bus: lifecycle and registration events. */
    public IEventBus getModEventBus() { return modBus; }
}
