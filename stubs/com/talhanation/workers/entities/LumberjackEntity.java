// Stand-in for Workers' LumberjackEntity (not served by any registry): only the members this mod calls.
package com.talhanation.workers.entities;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** workers:lumberjack: fells trees. */
public class LumberjackEntity extends AbstractWorkerEntity {
    public LumberjackEntity(EntityType<? extends LumberjackEntity> type, Level level) { super(type, level); }
}
