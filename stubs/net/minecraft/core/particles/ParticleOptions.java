// Stand-in for Minecraft's ParticleOptions (not served by any registry): only the members this mod calls.
package net.minecraft.core.particles;

/** A particle to show, with its options. */
public interface ParticleOptions {
}
