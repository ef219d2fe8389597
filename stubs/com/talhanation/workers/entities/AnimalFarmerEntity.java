// Stand-in for Workers' AnimalFarmerEntity (not served by any registry): only the members this mod calls.
package com.talhanation.workers.entities;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** workers:animal_farmer: keeps a pen of animals. */
public class AnimalFarmerEntity extends AbstractWorkerEntity {
    public AnimalFarmerEntity(EntityType<? extends AnimalFarmerEntity> type, Level level) { super(type, level); }
}
