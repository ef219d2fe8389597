// Stand-in for Minecraft's PathfinderMob (not served by any registry): only the members this mod calls.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

/** A mob that walks to places. */
public abstract class PathfinderMob extends Mob {
    protected PathfinderMob(EntityType<? extends PathfinderMob> type, Level level) { super(type, level); }
}
