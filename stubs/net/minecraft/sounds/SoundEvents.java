// Stand-in for Minecraft's SoundEvents (not served by any registry): only the members this mod calls.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public class SoundEvents {
    public static final SoundEvent f_12019_ = register("entity.item.pickup"); // ITEM_PICKUP
    public static final SoundEvent f_12513_ = register("item.totem.use");     // TOTEM_USE

    private static SoundEvent register(String path) {
        return SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("minecraft", path));
    }
}
