// Stand-in for Minecraft's ElderGuardian (not served by any registry): only the members this mod calls.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** The ocean monument's elder guardian (only told apart by type here). */
public class ElderGuardian extends Guardian {
    public ElderGuardian(EntityType<? extends ElderGuardian> type, Level level) { super(type, level); }
}
