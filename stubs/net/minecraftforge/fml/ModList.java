// Stand-in for FML's ModList (not served by any registry): only the members this mod calls.
package net.minecraftforge.fml;

import net.minecraftforge.fml.loading.LoadingModList;
import net.minecraftforge.forgespi.language.IModFileInfo;

/** The loaded mods, as found at start (see LoadingModList). */
public class ModList {
    private static final ModList INSTANCE = new ModList();

    private ModList() {}

    public static ModList get() { return INSTANCE; }

    public boolean isLoaded(String modId) { return LoadingModList.get().getModFileById(modId) != null; }

    public IModFileInfo getModFileById(String modId) { return LoadingModList.get().getModFileById(modId); }
}
