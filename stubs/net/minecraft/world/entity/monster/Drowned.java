// Stand-in for Minecraft's Drowned (not served by any registry): only the members this mod calls.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

/** The underwater zombie (only told apart by type here). */
public class Drowned extends PathfinderMob implements Enemy {
    public Drowned(EntityType<? extends Drowned> type, Level level) { super(type, level); }
}
