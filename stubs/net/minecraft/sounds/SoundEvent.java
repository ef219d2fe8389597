// Stand-in for Minecraft's SoundEvent (not served by any registry): only the members this mod calls.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

/** A sound, by its id (minecraft:entity.item.pickup...). */
public class SoundEvent {
    private final ResourceLocation location;

    private SoundEvent(ResourceLocation location) { this.location = location; }

    public static SoundEvent createVariableRangeEvent(ResourceLocation location) { return new SoundEvent(location); }

    public ResourceLocation getLocation() { return location; }

    @Override public String toString() { return location.toString(); }
}
