// Stand-in for Minecraft's SavedData (not served by any registry): only the members this mod calls.
package net.minecraft.world.level.saveddata;

import net.minecraft.nbt.CompoundTag;

/** World data kept by a level's data storage and written to world/data/NAME.dat when dirty. */
public abstract class SavedData {
    private boolean dirty;

    public abstract CompoundTag m_7176_(CompoundTag tag); // save

    public void m_77762_() { dirty = true; } // setDirty

    public boolean m_77764_() { return dirty; } // isDirty

    public void m_77760_(boolean dirty) { this.dirty = dirty; } // setDirty(boolean)
}
