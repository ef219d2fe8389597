// Stand-in for Minecraft's LivingEntity (not served by any registry): only the members this mod calls.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

/** An entity with health. */
public abstract class LivingEntity extends Entity {
    protected LivingEntity(Level level) { super(level); }
}
