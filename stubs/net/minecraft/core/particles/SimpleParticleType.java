// Stand-in for Minecraft's SimpleParticleType (not served by any registry): only the members this mod calls.
package net.minecraft.core.particles;

import net.minecraft.resources.ResourceLocation;

/** A particle type without options: the type is its own options. */
public class SimpleParticleType implements ParticleOptions {
    private final ResourceLocation id;

    SimpleParticleType(ResourceLocation id) { this.id = id; }

    @Override public String toString() { return id.toString(); }
}
