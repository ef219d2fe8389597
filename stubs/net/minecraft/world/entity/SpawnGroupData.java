// Stand-in for Minecraft's SpawnGroupData (not served by any registry): only the members this mod calls.
package net.minecraft.world.entity;

/** Data shared by mobs spawned together. */
public interface SpawnGroupData {}
