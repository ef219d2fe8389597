// Stand-in for Minecraft's Fluids (not served by any registry): only the members this mod calls.
package net.minecraft.world.level.material;

import net.minecraft.tags.FluidTags;

import java.util.Set;

public final class Fluids {
    private Fluids() {}

    public static final Fluid EMPTY = new Fluid("empty", Set.of());
    public static final Fluid WATER = new Fluid("water", Set.of(FluidTags.f_13131_));
    public static final Fluid LAVA = new Fluid("lava", Set.of(FluidTags.LAVA));
}
