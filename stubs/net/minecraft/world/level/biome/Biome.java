// Stand-in for Minecraft's Biome (not served by any registry): only the members this mod calls.
package net.minecraft.world.level.biome;

/** A biome; the flat world is plains everywhere (see Level.getBiome). */
public class Biome {}
