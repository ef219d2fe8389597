// Stand-in for Minecraft's Enemy (not served by any registry): only the members this mod calls.
package net.minecraft.world.entity.monster;

/** Marks hostile mobs. */
public interface Enemy {
}
