// Stand-in for Forge's event bus (not served by any registry): only the members this mod calls.
package net.minecraftforge.eventbus.api;

public interface IEventBus {
    /** An object registers its non-static {@link SubscribeEvent} methods, a Class its static ones. */
    void register(Object target);

    /** @return true when the event was canceled */
    boolean post(Event event);
}
