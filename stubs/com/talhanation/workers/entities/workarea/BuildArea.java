// Stand-in for Workers' BuildArea (not served by any registry): only the members this mod calls.
package com.talhanation.workers.entities.workarea;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** A work area holding the structure its builder puts up: "blocks" {x,y,z,state} from the area's corner (its position). */
public class BuildArea extends AbstractWorkAreaEntity {
    private CompoundTag structure = new CompoundTag();

    public BuildArea(EntityType<? extends BuildArea> type, Level level) { super(type, level); }

    public CompoundTag getStructureNBT() { return structure; }

    public void setStructureNBT(CompoundTag nbt) {
        structure = nbt;
        setSize(nbt.m_128451_("width"), nbt.m_128451_("height"), nbt.m_128451_("depth"));
    }
}
