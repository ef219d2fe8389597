package com.example.villagerecruits.events;

import net.minecraftforge.fml.ModList;

/** Whether MusketMod is loaded: its guns go to crossbowmen, and its bullets spare allies. */
public final class MusketCompatFlag {
    public static final boolean MUSKET_MOD_PRESENT = ModList.get().isLoaded("musketmod");

    private MusketCompatFlag() {}
}
