// Stand-in for Forge's RegisterKeyMappingsEvent (not served by any registry): only the members this mod calls.
package net.minecraftforge.client.event;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.eventbus.api.Event;

import java.util.List;

/** Posted on the mod bus when the client starts: adds key mappings to the options' list. */
public class RegisterKeyMappingsEvent extends Event {
    private final List<KeyMapping> keyMappings;

    public RegisterKeyMappingsEvent(List<KeyMapping> keyMappings) { this.keyMappings = keyMappings; }

    public void register(KeyMapping key) { keyMappings.add(key); }
}
