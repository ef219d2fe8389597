// Stand-in for Minecraft's FluidTags (not served by any registry): only the members this mod calls.
package net.minecraft.tags;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluid;

public final class FluidTags {
    private FluidTags() {}

    public static final TagKey<Fluid> f_13131_ = TagKey.create("fluid", new ResourceLocation("minecraft", "water")); // WATER
    public static final TagKey<Fluid> LAVA = TagKey.create("fluid", new ResourceLocation("minecraft", "lava"));
}
