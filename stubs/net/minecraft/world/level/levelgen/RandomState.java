// Stand-in for Minecraft's RandomState (not served by any registry): only the members this mod calls.
package net.minecraft.world.level.levelgen;

/** The world generator's noise state (the flat world needs none). */
public final class RandomState {}
