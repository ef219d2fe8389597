// Stand-in for Minecraft's Guardian (not served by any registry): only the members this mod calls.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

/** The ocean monument's guardian (only told apart by type here). */
public class Guardian extends PathfinderMob implements Enemy {
    public Guardian(EntityType<? extends Guardian> type, Level level) { super(type, level); }
}
