// Stand-in for Workers' FarmerEntity (not served by any registry): only the members this mod calls.
package com.talhanation.workers.entities;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** workers:farmer: tends a farm. */
public class FarmerEntity extends AbstractWorkerEntity {
    public FarmerEntity(EntityType<? extends FarmerEntity> type, Level level) { super(type, level); }
}
